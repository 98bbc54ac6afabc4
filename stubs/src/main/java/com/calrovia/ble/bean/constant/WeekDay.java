// Stand-in for the CalroVia BLE SDK's WeekDay (com.calrovia.ble, not in the tree, served by no
// registry): the days a repeating reminder can fall on.
package com.calrovia.ble.bean.constant;

public enum WeekDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}

/*
 * Holds the meter's clock time as reported in one response, together with the raw commands it came
 * from; it is set once and only read afterwards.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

public class SystemClockRecord extends AbstractRecord {

    private Date mSystemClockTime;

    /**
     * @param systemClockTime 儀器回應目前系統時間
     */
    public SystemClockRecord(List<int[]> rawRxCmdList, Date systemClockTime) {
        super(rawRxCmdList);
        mSystemClockTime = systemClockTime;
    }

    /**
     * @return 儀器回應目前系統時間
     */
    public Date getSystemClockTime() {
        return mSystemClockTime;
    }
}

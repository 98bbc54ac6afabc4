/*
 * Builds a BloodGlucoseType.UA record on AbstractRecordForBGExtra, passing the caller's value, num
 * and unit plus the fixed arguments 3 and 20; getValue and setValue read and replace the inherited
 * mValue.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class UARecord extends AbstractRecordForBGExtra {

    public UARecord(List<int[]> measureData, Date measureTime, PCLinkLibraryEnum.User user, boolean transmitted, double value, int num, int unit) {
        super(measureData, measureTime, user, transmitted, value, num, PCLinkLibraryEnum.BloodGlucoseType.UA, unit,3,20);
    }

    public double getValue() { return mValue; }

    public void setValue(double value) { this.mValue = value; }
}

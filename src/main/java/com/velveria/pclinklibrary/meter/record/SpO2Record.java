package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

/**
 * SpO2 reading; values are stored as given, with no range or invalid-marker check as in the
 * glucose records.
 */
public class SpO2Record extends AbstractRecord {
    private Date mMeasureTime;
    private int mSpO2;
    private int mPulse;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param mMeasureTime 血氧指脈率計回應的量測時間
     * @param mSpO2        血氧指脈率計回應的血氧飽和度值
     * @param mPulse       血氧指脈率計回應的脈搏值
     */
    public SpO2Record(List<int[]> rawRxCmdList, Date mMeasureTime, int mSpO2, int mPulse) {
        // Parameters keep the field names, so the this-prefix is required to assign the fields.
        super(rawRxCmdList);
        this.mMeasureTime = mMeasureTime;
        this.mSpO2 = mSpO2;
        this.mPulse = mPulse;
    }

    /**
     * @return 血氧指脈率計回應的量測時間
     */
    public Date getMeasureTime() {
        return mMeasureTime;
    }

    /**
     * @return 血氧指脈率計回應的脈搏值
     */
    public int getPulse() {
        return mPulse;
    }

    /**
     * @return 血氧指脈率計回應的血氧飽和度值
     */
    public int getSpO2() {
        return mSpO2;
    }

}

/*
 * Holds one glucose reading as an int, together with two type fields and the meter's time, user,
 * code number and temperature. The constructor fixes the range at 20 to 600 and derives the value
 * state from it once. Setters for value, bounds and state each change a single field without
 * re-deriving anything else, so callers that change the value or bounds must also set the state
 * themselves if it should follow.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class BloodGlucoseRecord extends AbstractRecord {
    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    private boolean mTransmitted;
    private int mCodeNo;
    private double mLow;
    private double mHigh;
    private int mAmbientValue;
    /**
     * getGlucoseValue returns this as an int and getValue returns it as a double.
     */
    private int mGlucoseValue;
    private PCLinkLibraryEnum.BloodGlucoseType mType;
    /**
     * A second BloodGlucoseType stored next to mType; the constructor takes both without relating
     * them.
     */
    private PCLinkLibraryEnum.BloodGlucoseType mType2;
    private PCLinkLibraryEnum.ValueState mValueState;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param measureTime  血糖計回應的量測時間
     * @param user         血糖計回應的使用者資訊
     * @param transmitted  血糖計回應是否為資料傳輸模式
     * @param glucoseValue 血糖計回應的血糖值
     * @param codeNo       血糖計回應的測試條編號
     * @param type         血糖計回應的血糖值分類
     */
    public BloodGlucoseRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                              boolean transmitted, int glucoseValue, int codeNo,
                              PCLinkLibraryEnum.BloodGlucoseType type, PCLinkLibraryEnum.BloodGlucoseType type2, int ambientTemperature) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mTransmitted = transmitted;
        mGlucoseValue = glucoseValue;
        mCodeNo = codeNo;
        mType = type;
        mType2 = type2;
        mAmbientValue = ambientTemperature;
        // The range is fixed here and not taken from the caller, unlike records built on
        // AbstractRecordForBGExtra.
        mLow = 20;
        mHigh = 600;

        // 65535 is checked first, so it is Invalid and not High; 15 is Low, 20 and 600 are Normal,
        // and 601 is High.
        if (glucoseValue == 65535) {
            mValueState = PCLinkLibraryEnum.ValueState.Invalid;
        } else if (glucoseValue < mLow) {
            mValueState = PCLinkLibraryEnum.ValueState.Low;
        } else if (glucoseValue > mHigh) {
            mValueState = PCLinkLibraryEnum.ValueState.High;
        } else {
            mValueState = PCLinkLibraryEnum.ValueState.Normal;
        }
    }

    /**
     * @return 血糖計回應的環境溫度
     */
    public int getAmbientValue() {
        return mAmbientValue;
    }

    /**
     * @return 血糖計回應的測試條編號
     */
    public int getCodeNo() {
        return mCodeNo;
    }

    /**
     * @return 血糖計回應的 int 血糖值
     */
    public int getGlucoseValue() {
        return mGlucoseValue;
    }

    /**
     * @return 統一回應 double 的血糖值
     */
    public double getValue() {
        // Widens the int value to double, so the result is always a whole number such as 120.0.
        return mGlucoseValue;
    }

    /**
     * @return 血糖計回應的量測時間
     */
    public Date getMeasureTime() {
        return mMeasureTime;
    }

    /**
     * @return 血糖計回應的血糖值分類
     */
    public PCLinkLibraryEnum.BloodGlucoseType getType() {
        return mType;
    }

    /**
     * @return 血糖計回應的血糖值細項
     */
    public PCLinkLibraryEnum.BloodGlucoseType getType2() {
        return mType2;
    }

    /**
     * @return 血糖計回應的血糖狀態
     */
    public PCLinkLibraryEnum.ValueState getValueState() {
        return mValueState;
    }

    /**
     * @return 血糖計回應的使用者資訊
     */
    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    /**
     * @return 血糖計回應是否為資料傳輸模式
     */
    public boolean isTransmitted() {
        return mTransmitted;
    }

    /**
     * 取得最小血糖值
     *
     * @return low
     */
    public double getLow() {
        return mLow;
    }

    /**
     * 取得最大血糖值
     *
     * @return high
     */
    public double getHigh() {
        return mHigh;
    }

    /**
     * Overriding glucose value
     *
     * @param glucoseValue 血糖值
     */
    public void setValue(int glucoseValue) {
        // Only the value changes; mValueState still reflects the old value until setValueState is
        // called.
        mGlucoseValue = glucoseValue;
    }

    /**
     * Overriding outer normality
     *
     * @param valueState 血糖值狀態
     */
    public void setValueState(PCLinkLibraryEnum.ValueState valueState) {
        mValueState = valueState;
    }

    /**
     * 設定最小血糖值
     *
     * @param low 最小血糖值
     */
    public void setLow(double low) {
        // Like setHigh, this does not re-classify the stored value.
        mLow = low;
    }

    /**
     * 設定最大血糖值
     *
     * @param high 最大血糖值
     */
    public void setHigh(double high) {
        mHigh = high;
    }
}

/*
 * Holds one meter reading that has a double value, a test type and caller-given low and high
 * bounds, on top of the raw command list. The constructor stores everything and sets the value
 * state once from the value and the bounds. Later calls to setLow, setHigh or setValueState change
 * fields but do not re-run that check, so the state reflects the constructor bounds unless
 * setValueState replaces it.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class AbstractRecordForBGExtra extends AbstractRecord {
    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    private boolean mTransmitted;
    private int mCodeNo;
    private double mLow;
    private double mHigh;
    private int mAmbientValue;
    private PCLinkLibraryEnum.BloodGlucoseType mType;
    private PCLinkLibraryEnum.ValueState mValueState;
    /**
     * Protected so subclasses can expose and replace the value with their own getter and setter
     * types.
     */
    protected double mValue;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param measureTime  血糖計回應的量測時間
     * @param user         血糖計回應的使用者資訊
     * @param transmitted  血糖計回應是否為資料傳輸模式
     * @param glucoseValue 血糖計回應的量測值
     * @param codeNo       血糖計回應的測試條編號
     * @param type         血糖計回應的量測值分類
     */
    public AbstractRecordForBGExtra(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                                    boolean transmitted, double glucoseValue, int codeNo,
                                    PCLinkLibraryEnum.BloodGlucoseType type, int ambientTemperature,
                                    double low, double high) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mTransmitted = transmitted;
        mValue = glucoseValue;
        mCodeNo = codeNo;
        mType = type;
        mAmbientValue = ambientTemperature;
        mLow = low;
        mHigh = high;

        // 65535 is tested first, so it is Invalid rather than High. The bounds are inclusive: with
        // low 100 and high 400, 50 is Low, 100 and 400 are Normal, and 401 is High.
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
     * @return 血糖計回應的量測時間
     */
    public Date getMeasureTime() {
        return mMeasureTime;
    }

    /**
     * @return 血糖計回應的量測值分類
     */
    public PCLinkLibraryEnum.BloodGlucoseType getType() {
        return mType;
    }

    /**
     * @return 血糖計回應的量測值狀態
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
     * 取得最小量測值
     *
     * @return low
     */
    public double getLow() {
        return mLow;
    }

    /**
     * 設定最小量測值
     *
     * @param low 最小量測值
     */
    public void setLow(double low) {
        // Changes only the bound; mValueState keeps the result computed in the constructor.
        mLow = low;
    }

    /**
     * 取得最大量測值
     *
     * @return high
     */
    public double getHigh() {
        return mHigh;
    }

    /**
     * 設定最大量測值
     *
     * @param high 最大量測值
     */
    public void setHigh(double high) {
        mHigh = high;
    }

    /**
     * Overriding outer normality
     *
     * @param valueState 量測值狀態
     */
    public void setValueState(PCLinkLibraryEnum.ValueState valueState) {
        // Replaces the state set by the constructor with no check against the value or bounds.
        mValueState = valueState;
    }
}

package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

/**
 * Blood pressure reading; the two constructors differ in which flags come from the meter and which
 * are fixed.
 */
public class BloodPressureRecord extends AbstractRecord {

    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    private int mSystolicValue;
    private int mDiastolicValue;
    private int mMapValue;
    private int mPulseValue;
    private boolean mArrhy;
    private boolean mTransmitted;
    private boolean mAvg;
    private boolean mEve;
    private PCLinkLibraryEnum.IHB mIHB;
    private PCLinkLibraryEnum.User mUserNum;

    /**
     * @param rawRxCmdList   血壓計回應完整的一筆指令
     * @param measureTime    血壓計回應的量測時間
     * @param user           血壓計回應的使用者資訊
     * @param systolicValue  血壓計回應的收縮壓
     * @param diastolicValue 血壓計回應的舒張壓
     * @param mapValue       血壓計回應的平均動脈壓
     * @param pulseValue     血壓計回應的脈搏值
     * @param arrhy          血壓計回應是否有心律不整的現象
     * @param transmitted    血壓計回應是否為資料傳輸模式
     * @param avg            血壓計回應是否為平均參考值
     * @param eve            血壓計回應是否為晚間參考值
     */
    public BloodPressureRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                               int systolicValue, int diastolicValue, int mapValue, int pulseValue,
                               boolean arrhy, boolean transmitted, boolean avg, boolean eve,
                               PCLinkLibraryEnum.IHB ihb) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mSystolicValue = systolicValue;
        mDiastolicValue = diastolicValue;
        mMapValue = mapValue;
        mPulseValue = pulseValue;
        mArrhy = arrhy;
        mTransmitted = transmitted;
        mAvg = avg;
        mEve = eve;
        mIHB = ihb;
        // This constructor has no separate user number, so the user also fills that role.
        mUserNum = user;
    }

    /**
     * Second form for meters that report a user number of their own; arrhythmia follows the IHB
     * reading, and transmitted and evening are always false.
     */
    public BloodPressureRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                               int systolicValue, int diastolicValue, int mapValue, int pulseValue,
                               boolean avg, PCLinkLibraryEnum.IHB ihb, PCLinkLibraryEnum.User userNum) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mSystolicValue = systolicValue;
        mDiastolicValue = diastolicValue;
        mMapValue = mapValue;
        mPulseValue = pulseValue;
        mArrhy = ihb != PCLinkLibraryEnum.IHB.Normal;
        mTransmitted = false;
        mAvg = avg;
        mEve = false;
        mIHB = ihb;
        mUserNum = userNum;

    }

    /**
     * @return 血壓計回應的舒張壓
     */
    public int getDiastolicValue() {
        return mDiastolicValue;
    }

    /**
     * @return 血壓計回應的平均動脈壓
     */
    public int getMapValue() {
        return mMapValue;
    }

    /**
     * @return 血壓計回應的量測時間
     */
    public Date getMeasureTime() {
        return mMeasureTime;
    }

    /**
     * @return 血壓計回應的脈搏值
     */
    public int getPulseValue() {
        return mPulseValue;
    }

    /**
     * @return 血壓計回應的收縮壓
     */
    public int getSystolicValue() {
        return mSystolicValue;
    }

    /**
     * @return 血壓計回應的使用者資訊
     */
    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    /**
     * @return 血壓計回應是否有心律不整的現象
     */
    public boolean isArrhy() {
        return mArrhy;
    }

    /**
     * @return 血壓計回應的 IHB 資訊
     */
    public PCLinkLibraryEnum.IHB getIHB() {
        return mIHB;
    }

    /**
     * @return 血壓計回應是否為平均參考值
     */
    public boolean isAvg() {
        return mAvg;
    }

    /**
     * @return 血壓計回應是否為晚間參考值
     */
    public boolean isEve() {
        return mEve;
    }

    /**
     * @return 血壓計回應是否為資料傳輸模式
     */
    public boolean isTransmitted() {
        return mTransmitted;
    }

    /**
     * @return 血壓計紀錄資料中回應的 user number
     */
    public PCLinkLibraryEnum.User getUserNum() {
        return mUserNum;
    }
}

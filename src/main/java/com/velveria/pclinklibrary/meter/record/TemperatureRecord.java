/*
 * Holds one temperature reading. The raw measure data goes to AbstractRecord, and the constructor
 * fixes the user, object type, transmitted flag, object temperature and ambient temperature. The
 * constructor never sets the start time, so it stays null until setStartTime is called. The
 * measure time can be replaced later through setMeasureTime.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class TemperatureRecord extends AbstractRecord {
    /**
     * Only setStartTime assigns this, so getStartTime returns null for a record that was never
     * given one.
     */
    private Date mStartTime;
    private Date mMeasureTime;
    // 使用者 (First User/ Second User)
    private PCLinkLibraryEnum.User mUser;

    /**
     * Set once by the constructor, and no setter changes it.
     */
    private boolean mTransmitted;

    // 物件種類
    private PCLinkLibraryEnum.ObjectType mObjectType;
    // 物體溫度值
    private double mObjectTemperatureValue;
    // 環境溫度值
    private double mAmbientTemperatureValue;

    public TemperatureRecord(List<int[]> measureData, Date measureTime, PCLinkLibraryEnum.User user, PCLinkLibraryEnum.ObjectType objectType, boolean transmitted, double objectTemperatureValue, double ambientTemperatureValue) {
        super(measureData);
        mMeasureTime = measureTime;
        mUser = user;
        mObjectType = objectType;
        mTransmitted = transmitted;
        mObjectTemperatureValue = objectTemperatureValue;
        mAmbientTemperatureValue = ambientTemperatureValue;
    }

    public double getAmbientTemperatureValue() {
        return mAmbientTemperatureValue;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setMeasureTime(Date measureTime) {
        mMeasureTime = measureTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public double getObjectTemperatureValue() { return mObjectTemperatureValue;}

    public PCLinkLibraryEnum.ObjectType getObjectType() {
        return mObjectType;
    }

    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    public boolean isTransmitted() {
        return mTransmitted;
    }
}

package com.velveria.pclinklibrary.meter.record;

import java.util.List;

/**
 * Telemedical profile reply; every field is a string stored exactly as given, and the address
 * fields hold the endpoints the meter reported for uploading and fetching data and time.
 */
public class TeleMedicalProfileRecord extends AbstractRecord {
    private String mGatewayType;
    private String mGatewayId;
    private String mDeviceType;
    private String mDeviceId;
    private String mApn;
    private String mDataPostAddress;
    private String mTimePostAddress;
    private String mDataGetsAddress;
    private String mTimeGetsAddress;

    /**
     * @param rawRxCmdList      儀器回應完整的一筆指令
     * @param gatewayType       儀器回應的通訊類型
     * @param gatewayId         儀器回應的通訊 ID
     * @param deviceType        儀器回應的裝置類型
     * @param deviceId          儀器回應的裝置 ID
     * @param apn               儀器回應的行動裝置上網參數
     * @param dataPostAddress   儀器回應的資料上傳網址
     * @param timePostAddress   儀器回應的時間上傳網址
     * @param dataGetsAddress   儀器回應的資料取得網址
     * @param timeGetsAddress   儀器回應的時間取得網址
     */
    public TeleMedicalProfileRecord(List<int[]> rawRxCmdList, String gatewayType, String gatewayId, String deviceType, String deviceId,
                                    String apn, String dataPostAddress, String timePostAddress, String dataGetsAddress, String timeGetsAddress) {
        // Fields are assigned one by one from parameters in the same order; the four address
        // strings all have the same type, so swapped arguments compile silently and only show up
        // as wrong addresses.
        super(rawRxCmdList);
        mGatewayType = gatewayType;
        mGatewayId = gatewayId;
        mDeviceType = deviceType;
        mDeviceId = deviceId;
        mApn = apn;
        mDataPostAddress = dataPostAddress;
        mTimePostAddress = timePostAddress;
        mDataGetsAddress = dataGetsAddress;
        mTimeGetsAddress = timeGetsAddress;
    }

    /**
     * @return 行動裝置上網參數
     */
    public String getApn() {
        return mApn;
    }

    /**
     * @return 儀器回應的資料取得網址
     */
    public String getDataGetsAddress() {
        return mDataGetsAddress;
    }

    /**
     * @return 儀器回應的資料上傳網址
     */
    public String getDataPostAddress() {
        return mDataPostAddress;
    }

    /**
     * @return 儀器回應的裝置 ID
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * @return 儀器回應的裝置類型
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * @return 儀器回應的通訊 ID
     */
    public String getGatewayId() {
        return mGatewayId;
    }

    /**
     * @return 儀器回應的通訊類型
     */
    public String getGatewayType() {
        return mGatewayType;
    }

    /**
     * @return 儀器回應的時間取得網址
     */
    public String getTimeGetsAddress() {
        return mTimeGetsAddress;
    }

    /**
     * @return 儀器回應的時間上傳網址
     */
    public String getTimePostAddress() {
        return mTimePostAddress;
    }
}

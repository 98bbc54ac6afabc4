/*
 * Holds a global flag and a status code from one SpO2 device status response as plain ints, kept
 * next to the raw commands and set only in the constructor.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.List;

public class SpO2DeviceStatusRecord extends AbstractRecord {
    private int mGlobalFlag;
    private int mStatusCode;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param globalFlag   儀器回應的全域旗標
     * @param statusCode   儀器回應的狀態碼
     */
    public SpO2DeviceStatusRecord(List<int[]> rawRxCmdList, int globalFlag, int statusCode) {
        super(rawRxCmdList);
        mGlobalFlag = globalFlag;
        mStatusCode = statusCode;
    }

    /**
     * @return 儀器回應的全域旗標
     */
    public int getGlobalFlag() {
        return mGlobalFlag;
    }

    /**
     * @return 儀器回應的狀態碼
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}

/*
 * Pairs a meter's serial number string with the raw command list it was read from; both are set
 * once in the constructor.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.List;

public class SerialNumberRecord extends AbstractRecord {
    private String mSerialNumber;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param serialNumber 儀器回應的序號
     */
    public SerialNumberRecord(List<int[]> rawRxCmdList, String serialNumber) {
        super(rawRxCmdList);
        mSerialNumber = serialNumber;
    }

    /**
     * @return 儀器回應的序號
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

}

package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

/**
 * Version reply; one record type serves both mask and firmware queries, so either field may be
 * unused for a given reply.
 */
public class MaskOrFirmwareVersionWithDateRecord extends AbstractRecord {

    private int mMaskVersion;
    private int mFirmwareVersion;
    private Date mCreateDate;

    /**
     * @param rawRxCmdList    儀器回應完整的一筆指令
     * @param maskVersion     儀器回應的 mask 版本
     * @param firmwareVersion 儀器回應的韌體版本
     * @param createDate      儀器回應的製造日期
     */
    public MaskOrFirmwareVersionWithDateRecord(List<int[]> rawRxCmdList, int maskVersion, int firmwareVersion, Date createDate) {
        super(rawRxCmdList);
        mMaskVersion = maskVersion;
        mFirmwareVersion = firmwareVersion;
        mCreateDate = createDate;
    }

    /**
     * @return 儀器回應的製造日期
     */
    public Date getCreateDate() {
        return mCreateDate;
    }

    /**
     * @return 儀器回應的韌體版本
     */
    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * @return 儀器回應的 mask 版本
     */
    public int getMaskVersion() {
        return mMaskVersion;
    }

}

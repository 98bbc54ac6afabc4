/*
 * Holds a meter's project code, revision number and user setting as parsed from one response, next
 * to the raw command list kept by the parent. All three fields are set in the constructor and have
 * only getters.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.List;

public class DeviceModelRecord extends AbstractRecord {

    private String mProjectCode;
    private String mRevisionNo;
    /**
     * Uses the MeterUsers enum, not the User enum used by the measurement records.
     */
    private PCLinkLibraryEnum.MeterUsers mUser;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param projectCode  儀器回應計劃碼
     * @param revisionNo   儀器回應版本號碼
     * @param user         儀器回應的使用者
     */
    public DeviceModelRecord(List<int[]> rawRxCmdList, String projectCode, String revisionNo, PCLinkLibraryEnum.MeterUsers user) {
        super(rawRxCmdList);
        mProjectCode = projectCode;
        mRevisionNo = revisionNo;
        mUser = user;
    }

    /**
     * @return 儀器回應計劃碼
     */
    public String getProjectCode() {
        return mProjectCode;
    }

    /**
     * @return 儀器回應版本號碼
     */
    public String getRevisionNo() {
        return mRevisionNo;
    }

    /**
     * @return 儀器回應的使用者
     */
    public PCLinkLibraryEnum.MeterUsers getUser() {
        return mUser;
    }
}

/*
 * Holds how many records a meter reports as stored and its newest record index for one user,
 * parsed from one response. All three values are set in the constructor and are read-only
 * afterwards; the class does not check that the index is within the stored count.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.List;

public class StorageNumberAndNewestIndexRecord extends AbstractRecord {
    private PCLinkLibraryEnum.User mUser;
    private int mStorageNumber;
    private int mNewestIndex;

    /**
     * @param rawRxCmdList  儀器回應完整的一筆指令
     * @param user          儀器回應的使用者資訊
     * @param storageNumber 儀器回應的儲存筆數
     * @param newestIndex   儀器回應的最新索引
     */
    public StorageNumberAndNewestIndexRecord(List<int[]> rawRxCmdList, PCLinkLibraryEnum.User user, int storageNumber, int newestIndex) {
        // The raw command list goes to the parent first; the parsed values are stored as given.
        super(rawRxCmdList);
        mUser = user;
        mStorageNumber = storageNumber;
        mNewestIndex = newestIndex;
    }

    /**
     * @return 儀器回應的最新索引
     */
    public int getNewestIndex() {
        return mNewestIndex;
    }

    /**
     * @return 儀器回應的儲存筆數
     */
    public int getStorageNumber() {
        return mStorageNumber;
    }

    /**
     * @return 儀器回應的使用者資訊
     */
    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

}

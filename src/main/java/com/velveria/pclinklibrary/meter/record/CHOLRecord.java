package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

/**
 * Cholesterol reading judged against bounds 100 to 400; the value is stored as a double but
 * handled as an int.
 */
public class CHOLRecord extends AbstractRecordForBGExtra {

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param measureTime  血糖計回應的量測時間
     * @param user         血糖計回應的使用者資訊
     * @param transmitted  血糖計回應是否為資料傳輸模式
     * @param glucoseValue 血糖計回應的量測值
     * @param codeNo       血糖計回應的測試條編號
     */
    public CHOLRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                      boolean transmitted, double glucoseValue, int codeNo, int ambientTemperature) {
        super(rawRxCmdList, measureTime, user, transmitted, glucoseValue, codeNo, PCLinkLibraryEnum.BloodGlucoseType.CHOL, ambientTemperature, 100, 400);
    }

    public int getValue() {
        // The cast truncates any fraction, so 150.7 reads as 150.
        return (int) mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}

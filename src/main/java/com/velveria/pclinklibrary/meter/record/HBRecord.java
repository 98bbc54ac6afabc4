package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

/**
 * HB reading with bounds 6.8 to 24, kept as a double.
 */
public class HBRecord extends AbstractRecordForBGExtra {

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param measureTime  血糖計回應的量測時間
     * @param user         血糖計回應的使用者資訊
     * @param transmitted  血糖計回應是否為資料傳輸模式
     * @param glucoseValue 血糖計回應的量測值
     * @param codeNo       血糖計回應的測試條編號
     */
    public HBRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                    boolean transmitted, double glucoseValue, int codeNo, int ambientTemperature) {
        // The float cast stores low as the float nearest 6.8, slightly above it, so a value of
        // exactly 6.8 compares as Low.
        super(rawRxCmdList, measureTime, user, transmitted, glucoseValue, codeNo, PCLinkLibraryEnum.BloodGlucoseType.HB, ambientTemperature, (float) 6.8, 24);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }
}

package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

/**
 * Lactate reading with bounds 0.3 to 23, kept as a double.
 */
public class LACRecord extends AbstractRecordForBGExtra {

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     * @param measureTime  血糖計回應的量測時間
     * @param user         血糖計回應的使用者資訊
     * @param transmitted  血糖計回應是否為資料傳輸模式
     * @param glucoseValue 血糖計回應的量測值
     * @param codeNo       血糖計回應的測試條編號
     */
    public LACRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user,
                     boolean transmitted, double glucoseValue, int codeNo, int ambientTemperature) {
        // The float cast stores low slightly below 0.3, so a value of exactly 0.3 stays Normal.
        super(rawRxCmdList, measureTime, user, transmitted, glucoseValue, codeNo, PCLinkLibraryEnum.BloodGlucoseType.LACTATE, ambientTemperature, (float) 0.3, 23);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }
}

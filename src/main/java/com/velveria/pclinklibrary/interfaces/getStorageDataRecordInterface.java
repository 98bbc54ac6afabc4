/*
 * Callback that receives a weight scale record once it has been read.
 */
package com.velveria.pclinklibrary.interfaces;

import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

public interface getStorageDataRecordInterface {
    public void onFinish(WeightScaleRecord record);
}

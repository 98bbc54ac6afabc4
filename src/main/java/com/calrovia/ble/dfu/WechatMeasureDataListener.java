/*
 * Passes each non-empty measurement hex string from the parser to the owning UpgradeConnection's
 * handleMeasureData; a null or empty string is logged as an error and ignored.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.parser.ParseListener;

class WechatMeasureDataListener extends ParseListener {

    final UpgradeConnection owner;

    WechatMeasureDataListener(UpgradeConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onStringResult(String mac, String measureDataHex) {
        if (measureDataHex == null || measureDataHex.length() == 0) {
            BleLogger.log(this, "Error,failed to receive wechat protocol measure data...." + measureDataHex, 1);
            return;
        }

        owner.handleMeasureData(measureDataHex);
    }

}

/*
 * Blood-glucose meter that keeps all GeneralBgmMeter behaviour and adds only sendBACommand.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class TD4283 extends GeneralBgmMeter {
    public TD4283(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users) {
        super(connection, meter_users);
    }

    public TD4283(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users, int hour_high, int minute_high, int hour_low, int minute_low) {
        super(connection, meter_users, hour_high, minute_high, hour_low, minute_low);
    }

    public void sendBACommand() {
        // Waits for the meter's reply through sendAndReceive, then throws it away.
        this.mConnection.sendAndReceive(MeterCmdService.createTxBACmd());
    }
}

/*
 * Blood-glucose meter that keeps GeneralBgmMeter behaviour over a live connection and adds two
 * commands built by MeterCmdService: a per-user count query and a send whose reply is dropped.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.List;

public class TD4255 extends GeneralBgmMeter {
    public TD4255(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users) {
        super(connection, meter_users);
    }

    public TD4255(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users, int hour_high, int minute_high, int hour_low, int minute_low) {
        super(connection, meter_users, hour_high, minute_high, hour_low, minute_low);
    }

    @Override
    public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User user) {
        // One round trip: the Tx2B request built for user is sent, and its reply is parsed for
        // that same user.
        int[] rx2BCmdRtnList = this.mConnection.sendAndReceive(MeterCmdService.createTx2BCmd(user));
        return MeterCmdService.parseRx2BCmd(user, rx2BCmdRtnList, true);
    }

    public void sendBACommand() {
        // sendAndReceive waits for the reply, but the reply is discarded.
        this.mConnection.sendAndReceive(MeterCmdService.createTxBACmd());
    }
}

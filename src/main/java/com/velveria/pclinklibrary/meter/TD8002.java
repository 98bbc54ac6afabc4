/*
 * Oximeter driver built directly on AbstractMeter. Each query sends a MeterCmdService request over
 * the connection and hands the reply array to the matching MeterCmdService parser. A stored
 * reading takes two round trips per sequence number, and power-off is sent without waiting for any
 * answer.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.List;

public class TD8002 extends AbstractMeter {
    public TD8002(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users) {
        super(connection, meter_users);
    }

    public TD8002(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meter_users, int hour_high, int minute_high, int hour_low, int minute_low) {
        super(connection, meter_users, hour_high, minute_high, hour_low, minute_low);
    }

    @Override
    public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {
        // Uses the SpO2 variant of the Tx29 request; the reply is parsed by parseRx29Cmd into a
        // version-with-date record.
        int[] rec = this.mConnection.sendAndReceive(MeterCmdService.createSpO2MeterTx29Cmd());
        return MeterCmdService.parseRx29Cmd(rec);
    }

    public SpO2DeviceStatusRecord getSpO2DeviceStatusRecord() {
        int[] rec = this.mConnection.sendAndReceive(MeterCmdService.createTx21Cmd());
        return MeterCmdService.parseRx21Cmd(rec);
    }

    @Override
    public AbstractRecord getStorageDataRecord(int sequenceNumber, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException {
        // Both requests carry the same sequence number and user, Tx25 first and then Tx26, and the
        // parser receives both replies together to build one SpO2 record.
        int[] rx25CmdRtnList = this.mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(sequenceNumber, user));
        int[] rx26CmdRtnList = this.mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(sequenceNumber, user));
        return MeterCmdService.parseRx25CmdAndRx26CmdToSpO2Rec(user, rx25CmdRtnList, rx26CmdRtnList);
    }

    @Override
    public void turnOffMeterOrBluetooth(int size) {
        // Uses send rather than sendAndReceive, so the method returns without waiting for a reply.
        this.mConnection.send(MeterCmdService.createTx50Cmd());
    }
}

package com.velveria.pclinklibrary.meter.util;

import android.text.TextUtils;
import android.util.Log;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.PL2303Connection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.velveria.pclinklibrary.exceptions.InterruptSerialPortThreadException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.velveria.pclinklibrary.exceptions.NotSupportMeterException;
import com.velveria.pclinklibrary.interfaces.getStorageDataRecordInterface;
import com.velveria.pclinklibrary.meter.AbstractMeter;
import com.velveria.pclinklibrary.meter.GeneralBgmAndBpmMeter;
import com.velveria.pclinklibrary.meter.GeneralBgmMeter;
import com.velveria.pclinklibrary.meter.GeneralBpmMeter;
import com.velveria.pclinklibrary.meter.GeneralBpmMeter_V3;
import com.velveria.pclinklibrary.meter.GeneralIRTMeter;
import com.velveria.pclinklibrary.meter.GeneralKNVWeightScaleMeter;
import com.velveria.pclinklibrary.meter.GeneralWeightScaleMeter;
import com.velveria.pclinklibrary.meter.TD1035;
import com.velveria.pclinklibrary.meter.TD3128;
import com.velveria.pclinklibrary.meter.TD3140;
import com.velveria.pclinklibrary.meter.TD3223;
import com.velveria.pclinklibrary.meter.TD3258;
import com.velveria.pclinklibrary.meter.TD3261;
import com.velveria.pclinklibrary.meter.TD4255;
import com.velveria.pclinklibrary.meter.TD4283;
import com.velveria.pclinklibrary.meter.TD8002;
import com.velveria.pclinklibrary.meter.TD8201;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;

/**
 * Meter Manager<br>
 * 
 * <p>
 * 提供程序取得Meter的storage data 以及 measurement data的接口<br>
 * 不同Meter的storage data 以及 measurement data 格式不同, 但會封裝在Class中.
 */
public class MeterManager {
    /**
     * Log tag, used when an unknown project code is rejected.
     */
    private final static String TAG = "MeterManager";

    /**
     * <p>
     * Uses this function to detect which meter is connected. <br>
     * <p>
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @return AbstractMeter or Null. If return Null, it means NOT support this meter.
     */
    public static AbstractMeter detectConnectedMeter(AndroidBluetoothConnection bluetoothConnection) {        
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.
            bluetoothConnection.setTxOneByteDelayInMillis(50);
            bluetoothConnection.setTxCommandDelayInMillis(100);
            bluetoothConnection.setRxTimeoutInMillis(5000);
            bluetoothConnection.setRetryTimes(3);

            DeviceModelRecord deviceModelRecord;

            // Matching is case-insensitive, so "KNV V125" also matches. These two names skip
            // command-based detection entirely, and their model is fixed in detectKNVMeterType.
            if (bluetoothConnection.getConnectedDeviceName() != null
                    && (bluetoothConnection.getConnectedDeviceName().equalsIgnoreCase(
                            "knv v125") || bluetoothConnection
                            .getConnectedDeviceName().equalsIgnoreCase(
                                    "diamond balance"))) {
                deviceModelRecord = MeterManager.detectKNVMeterType(bluetoothConnection);
            } else {
                // false keeps the wake-up step. The skip variant below passes true.
                deviceModelRecord = MeterManager.detectMeterType(bluetoothConnection, false);
            }            
            
            // get connected meter
            return deviceModelRecord != null ? getConnectedMeter(deviceModelRecord, bluetoothConnection) : null;
        } catch (ExceedRetryTimesException e) {
            // Each exception is rethrown as a fresh instance without message or cause. A wrong
            // command during detection reaches the caller as NotSupportMeterException.
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException e) {
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException e) {
            throw new NotSupportMeterException();
        }
    }

    /**
     * <p>
     * Uses this function to detect which meter is connected. <br>
     * This function can skip CmdType.WakeUpMeter(0x22) command. <br>
     * Please use it when it causes ERROR when send this command.
     * <p>
     * 
     * 
     * @param bluetoothConnection
     * @return AbstractMeter or Null. If return Null, it means NOT support this meter.
     */
    public static AbstractMeter detectConnectedMeterSkipCmd22(AndroidBluetoothConnection bluetoothConnection) {
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.
            bluetoothConnection.setTxOneByteDelayInMillis(50);
            bluetoothConnection.setTxCommandDelayInMillis(100);
            bluetoothConnection.setRxTimeoutInMillis(5000);
            bluetoothConnection.setRetryTimes(3);

            DeviceModelRecord deviceModelRecord;
            if (bluetoothConnection.getConnectedDeviceName() != null
                    && (bluetoothConnection.getConnectedDeviceName().equalsIgnoreCase(
                            "knv v125") || bluetoothConnection
                            .getConnectedDeviceName().equalsIgnoreCase(
                                    "diamond balance"))) {
                deviceModelRecord = MeterManager.detectKNVMeterType(bluetoothConnection);
            } else {
                deviceModelRecord = MeterManager.detectMeterType(bluetoothConnection, true);
            }
            // get connected meter
            return deviceModelRecord != null ? getConnectedMeter(deviceModelRecord, bluetoothConnection) : null;
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException e) {
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException e) {
            throw new NotSupportMeterException();
        }
    }

    /**
     * <p>
     * Uses this function to detect which meter is connected. <br>
     * <p>
     * 
     * <b>This function is special for updating storage data of KNV weight scale meter. <br>
     * The KNV weight scale needs callback function to continue processing the following
     * tasks for updating storage data.</b>
     * <p>
     * If your device isn't KNV weight scale, please use another <br>
     * {@link #detectConnectedMeter(AndroidBluetoothConnection)}
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @param gsdri
     *            {@link getStorageDataRecordInterface}
     * @return AbstractMeter or Null. If return Null, it means NOT support this meter.
     */
    public static AbstractMeter detectConnectedMeter(AndroidBluetoothConnection bluetoothConnection,
            getStorageDataRecordInterface gsdri) {
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.
            bluetoothConnection.setTxOneByteDelayInMillis(50);
            bluetoothConnection.setTxCommandDelayInMillis(100);
            bluetoothConnection.setRxTimeoutInMillis(5000);
            bluetoothConnection.setRetryTimes(3);

            DeviceModelRecord deviceModelRecord;
            if (bluetoothConnection.getConnectedDeviceName() != null
                    && (bluetoothConnection.getConnectedDeviceName().equalsIgnoreCase(
                            "knv v125") || bluetoothConnection
                            .getConnectedDeviceName().equalsIgnoreCase(
                                    "diamond balance"))) {
                deviceModelRecord = MeterManager.detectKNVMeterType(bluetoothConnection);
            } else {
                deviceModelRecord = MeterManager.detectMeterType(bluetoothConnection, false);
            }
            // get connected meter
            return deviceModelRecord != null ? getConnectedMeter(deviceModelRecord, bluetoothConnection, gsdri) : null;
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException e) {
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException e) {
            throw new NotSupportMeterException();
        }
    }

    /**
     * Use this function to <b>CHECK</b> if the meter is measuring. If the meter is measuring, you will get TRUE.
     * 
     * @param cmds
     *            command array from meter
     * @return if the meter is measuring return true, otherwise return false.
     */
    public static boolean isMeasuring(int[] cmds) {
        // Only index 1 is read, so a non-null array needs at least two elements. A null array
        // gives false.
        return cmds != null
                && (cmds[1] == 0x47
                        || cmds[1] == 0x48
                        || cmds[1] == 0x4B
                        || cmds[1] == 0x4C);
    }

    /**
     * Use this function to <b>CHECK</b> if the meter is measuring. If the meter is measuring, you will get TRUE.
     * 
     * @param cmds
     *            command array from meter
     * @return if the meter is measuring return true, otherwise return false.
     */
    public static boolean isMeasuring(byte[] cmds) {
        return cmds != null
                && (cmds[1] == (byte) 0x47
                        || cmds[1] == (byte) 0x48
                        || cmds[1] == (byte) 0x4B
                        || cmds[1] == (byte) 0x4C);
    }

    /**
     * Use this function to <b>GET current measurement value</b> of your device. <br>
     * Waits until a 16 bytes command has been received from the meter.
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @return 16 bytes
     */
    public static int[] getMeasurementCmd(AndroidBluetoothConnection bluetoothConnection) {
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.
            bluetoothConnection.setTxOneByteDelayInMillis(50);
            bluetoothConnection.setTxCommandDelayInMillis(100);
            bluetoothConnection.setRxTimeoutInMillis(5000);
            bluetoothConnection.setRetryTimes(3);

            // This blocks until 16 values have arrived, within the 5000 ms timeout and 3 retries
            // set just above.
            return bluetoothConnection.receiveUtilLength(16);
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Sends command 0x43 to let the meter start a measurement.
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @param users
     *            user of the measurement
     * @param year
     *            eg. 13 year will send 13
     * @param month
     *            eg. 11 month will send 11
     * @param day
     *            eg. 15 day will send 15
     */
    public static void startMeasurement(AndroidBluetoothConnection bluetoothConnection,
            int users, int year, int month, int day) {
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.
            bluetoothConnection.setTxOneByteDelayInMillis(50);
            bluetoothConnection.setTxCommandDelayInMillis(100);
            bluetoothConnection.setRxTimeoutInMillis(5000);
            bluetoothConnection.setRetryTimes(3);

            // The year is sent as two digits, for example 13, and not as 2013.
            int[] tx43Cmd = MeterCmdService.createTx43Cmd(users, year, month, day);
            bluetoothConnection.send(tx43Cmd);
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Use this function to <b>GET current SpO2 measurement value</b> of your device. <br>
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @return {@link SpO2Record}
     */
    public static SpO2Record getMeasurementCmdForSpO2(AndroidBluetoothConnection bluetoothConnection) {
        try {
            // Unlike the other commands, this one leaves the connection timing untouched and uses
            // whatever values were last set.
            int[] tx49Cmd = MeterCmdService.createTx49Cmd();
            int[] rx49Cmd = bluetoothConnection.sendAndReceive(tx49Cmd);
            return MeterCmdService.parseRx49Cmd(rx49Cmd);
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Use this function to <b>TURN OFF</b> your device
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     */
    public static void turnOffMeter(AndroidBluetoothConnection bluetoothConnection) {
        // The field value 0 is always sent. Only sending is done here, and no reply is read.
        int filed = 0;
        int[] tx50Cmd = MeterCmdService.createTx50Cmd(filed);
        bluetoothConnection.send(tx50Cmd);
    }

    /**
     * Use this function to let your device to <b>AUTO SHUTDOWN after setting minutes</b>. <br>
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @param minutesForAutoShutdown
     *            After setting minutes, the meter will auto shutdown. <br>
     *            eg: if you want the device to auto shutdown after 5 minutes, please send 5.
     * @return true if set up successfully, otherwise return false.
     */
    public static boolean setMeterInterval(AndroidBluetoothConnection bluetoothConnection,
            int minutesForAutoShutdown) {
        try {
            int[] tx41Cmd = MeterCmdService.createTx41Cmd(minutesForAutoShutdown, false);
            int[] rx41Cmd = bluetoothConnection.sendAndReceive(tx41Cmd);
            return MeterCmdService.parseRx41Cmds(rx41Cmd);
        } catch (Exception e) {
            // Every failure, parse errors included, is reported as ExceedRetryTimesException.
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Use this function to FACTORY RESET this meter
     * 
     * @param bluetoothConnection
     * @param minutesForAutoShutdown
     *            After setting minutes, the meter will auto shutdown. <br>
     *            eg: if you want the device to auto shutdown after 5 minutes, please send 5.
     * @return true if operation successfully, otherwise return false.
     */
    public static boolean factoryReset(AndroidBluetoothConnection bluetoothConnection,
            int minutesForAutoShutdown) {
        try {
            // The only difference from setMeterInterval is the true flag passed to createTx41Cmd.
            int[] tx41Cmd = MeterCmdService.createTx41Cmd(minutesForAutoShutdown, true);
            int[] rx41Cmd = bluetoothConnection.sendAndReceive(tx41Cmd);
            return MeterCmdService.parseRx41Cmds(rx41Cmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * This function can clean all meter data for assigned user.
     * 
     * @param bluetoothConnection
     * @param user
     *            {@link PCLinkLibraryEnum.User}
     * @return true if operation successfully, otherwise return false.
     */
    public static boolean clearMeterData(AndroidBluetoothConnection bluetoothConnection,
            PCLinkLibraryEnum.User user) {
        try {
            boolean isClearSuccessful = false;
            int[] tx52Cmd = MeterCmdService.createTx52Cmd(user);
            int[] rx52Cmd = bluetoothConnection.sendAndReceive(tx52Cmd);
            isClearSuccessful = MeterCmdService.parseRx52Cmd(rx52Cmd);
            return isClearSuccessful;
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * This function can get the meter data count of assigned user.
     * 
     * @param bluetoothConnection
     * @param user
     *            {@link PCLinkLibraryEnum.User}
     * @return meter data count of assigned user.
     */
    public static int getMeterCount(
            AndroidBluetoothConnection bluetoothConnection, PCLinkLibraryEnum.User user) {
        try {
            int[] Tx2BCmd = MeterCmdService.createTx2BCmd(user);
            int[] Rx2BCmds = bluetoothConnection.sendAndReceive(Tx2BCmd);
            // The reply is parsed with the same user that was sent, and only its storage number is
            // returned.
            return MeterCmdService.parseRx2BCmd(user, Rx2BCmds).getStorageNumber();
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * This function can set the unit of your device.
     * 
     * @param bluetoothConnection
     * @param unit
     *            unit code sent to the meter
     * @return true if operation successfully, otherwise return false.
     */
    public static boolean setMeterUnit(AndroidBluetoothConnection bluetoothConnection, int unit) {
        try {
            int[] tx74Cmd = MeterCmdService.createTx74Cmd(unit);
            int[] rx74Cmd = bluetoothConnection.sendAndReceive(tx74Cmd);
            return MeterCmdService.parseRx74Cmds(rx74Cmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Sends command 0x47 to the meter. The second parameter of the command is 0 when value is 1, otherwise 1.
     * 
     * 
     * @param bluetoothConnection
     * @param value
     *            value sent with the command
     * @return true if operation successfully, otherwise return false.
     */
    public static boolean sendCmd47(AndroidBluetoothConnection bluetoothConnection, int value) {
        try {
            // value 1 sends 0 as the second parameter. Every other value, for example 0 or 2,
            // sends 1.
            int[] tx47Cmd = MeterCmdService.createTx47Cmd(value, (value == 1) ? 0 : 1);
            int[] rx47Cmd = bluetoothConnection.sendAndReceive(tx47Cmd);
            return MeterCmdService.parseRx47Cmds(rx47Cmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * Use this function to get your <b>BATTERY status</b> of your device.
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @return battery status reported by the meter, or 0 if the reply is not valid
     */
    public static int getBatteryStatus(AndroidBluetoothConnection bluetoothConnection) {
        try {
            int batteryStatus = 0;
            int[] tx46Cmd = MeterCmdService.createTx46Cmd();
            int[] rx46Cmd = bluetoothConnection.sendAndReceive(tx46Cmd);
            // Index 2 is only read once parseRx46Cmds accepts the reply, so an invalid reply gives
            // 0 instead of a stray byte.
            if(MeterCmdService.parseRx46Cmds(rx46Cmd)) {
                batteryStatus = rx46Cmd[2];
            }
            return batteryStatus;
            
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    /**
     * detect meter type by <b>Cmd[0x22]</b> parameter and <b>Cmd[0x24]</b> parameter
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @param isSkipCmd22
     *            true to skip waking up the meter with cmd 0x22
     * @return {@link DeviceModelRecord}
     */
    private static DeviceModelRecord detectMeterType(AndroidBluetoothConnection bluetoothConnection,
            boolean isSkipCmd22) {
        DeviceModelRecord deviceModelRecord = null;
        // last reply received, reported when it turns out to be a wrong command
        int[] rxCmd = null;
        int[] rx22Cmd;
        int[] tx22Cmd;
        int[] tx24Cmd;

        try {
            /*
             * Step1. wake up meter
             */
            if (!isSkipCmd22) {
                // Sends at most two wake-up commands. The loop stops early on an 8-element reply
                // or on any exception, and that exception is dropped so that detection still goes
                // on to command 0x24.
                for (int i = 0; i < 2; i++) {
                    try {
                        tx22Cmd = MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.WakeUpMeter);
                        rxCmd = bluetoothConnection.sendAndReceive(tx22Cmd);
                        if (rxCmd != null && rxCmd.length == 8) {
                            break;
                        }
                    } catch (Exception ignored) {
                        break;
                    }
                }
            }

            for (int i = 0; i < 2; i++) {
                /*
                 * Step2. read the device model by cmd 0x24,
                 * asking again when there is no reply or a 0x54 reply.
                 */
                tx24Cmd = MeterCmdService.createTx24Cmd();
                rxCmd = bluetoothConnection.sendAndReceive(tx24Cmd);
                // A null reply or a 0x54 reply uses up one of the two attempts. If both attempts
                // end this way, the loop finishes and null is returned.
                if (rxCmd == null || rxCmd[1] == 0x54) {
                    continue;
                }
                deviceModelRecord = MeterCmdService.parseRx24Cmd(rxCmd);
                if (deviceModelRecord == null) {
                    return deviceModelRecord;
                }
                // Any project code other than "00" is final. Only "00" needs the follow-up 0x22
                // query.
                if (!deviceModelRecord.getProjectCode().equals("00")) {
                    return deviceModelRecord;
                }
                /*
                 * Step3. use cmd 0x22 to get only project code.
                 */
                tx22Cmd = MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode);
                try {
                    rx22Cmd = bluetoothConnection.sendAndReceive(tx22Cmd);
                } catch (MeterCmdWrongException ignore) {
                    // A meter that rejects 0x22 keeps the record from 0x24, even though its
                    // project code is "00".
                    return deviceModelRecord;
                }
                // a failed parse must not hand back the record of cmd 0x24
                deviceModelRecord = null;
                rxCmd = rx22Cmd;
                deviceModelRecord = MeterCmdService.parseRx22Cmd(rx22Cmd);
                return deviceModelRecord;
            }
        } catch (ExceedRetryTimesException ereTimesException) {
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException wrongCmdException) {
            // rxCmd holds the last reply, so the hex text describes the reply that was rejected.
            // When no reply was received, the exception is dropped and the method falls through to
            // return deviceModelRecord.
            if (rxCmd != null) {
                String value = MeterCmdService.convertToHexString(rxCmd);
                throw new MeterCmdWrongException("wrong cmd in detect meter: " + value);
            }
        } catch (Exception e) {
            // Every other failure, parse errors included, is reported as an unsupported meter.
            throw new NotSupportMeterException();
        }

        return deviceModelRecord;
    }

    /**
     * Create a DeviceModelRecord for the knv weight scale meter.
     * 
     * @param bluetoothConnection
     *            {@link AndroidBluetoothConnection}
     * @return {@link DeviceModelRecord}
     */
    private static DeviceModelRecord detectKNVMeterType(AndroidBluetoothConnection bluetoothConnection) {
        // The project code is built as "%02X%02X" of 0x25 and 0x99, which gives "2599".
        // getConnectedMeter turns that into TD2599 and so into GeneralKNVWeightScaleMeter. No
        // command is sent to the scale.
        DeviceModelRecord deviceModelRecord = new DeviceModelRecord(
                new ArrayList<int[]>(),
                String.format("%02X%02X", 0x25, 0x99), "",
                PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne);
        return deviceModelRecord;
    }

    /**
     * 
     * Use project code to get the right meter used to get Storage data and measurement data.<br>
     * 
     * @param deviceModelRecord
     *            {@link DeviceModelRecord}
     * @param bluetoothConnection 
     * 			  {@link AndroidBluetoothConnection}
     * @return {@link AbstractMeter}
     */
    private static AbstractMeter getConnectedMeter(DeviceModelRecord deviceModelRecord,
            AndroidBluetoothConnection bluetoothConnection) {
        return getConnectedMeter(deviceModelRecord, bluetoothConnection, null);
    }

    /**
     * 
     * Use project code to get the right meter used to get Storage data and measurement data.<br>
     * 
     * 
     * <b>This method is special for KNV weight scale meter.</b> <br>
     * It needs callback interface to get the struct of storage data.
     * 
     * @param deviceModelRecord
     *            {@link DeviceModelRecord}
     * @param bluetoothConnection
     * 			  {@link AndroidBluetoothConnection}
     * @param gsdri
     *            {@link getStorageDataRecordInterface}            
     * @return {@link AbstractMeter}
     */
    private static AbstractMeter getConnectedMeter(
            DeviceModelRecord deviceModelRecord, AndroidBluetoothConnection bluetoothConnection,
            getStorageDataRecordInterface gsdri) {
        AbstractMeter abstractMeter = null;

        try {
            // valueOf throws IllegalArgumentException when "TD" plus the project code is not a
            // MeterModel constant, which moves control to the first-digit fallback below. A null
            // project code becomes "TDnull" and ends up in that same catch.
            PCLinkLibraryEnum.MeterModel type = PCLinkLibraryEnum.MeterModel.valueOf("TD"
                    + deviceModelRecord.getProjectCode());
            PCLinkLibraryEnum.MeterUsers users = deviceModelRecord.getUser();

            // A model with no case here, for example TD4240 on a different family, leaves
            // abstractMeter null. The caller then receives null, which it documents as an
            // unsupported meter.
            switch (type) {
                // =====TD-3XXX====================================================================================

                case TD3280:
                // TD3280 falls through and is handled as TD3261.
                case TD3261: // bpm
                    abstractMeter =
                            new TD3261(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD3223: // bpm
                    abstractMeter =
                            new TD3223(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD3132: // bpm
                case TD3128: // bpm
                // TD3132 and TD3129 share the TD3128 class.
                case TD3129:
                    abstractMeter =
                            new TD3128(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD3140: // bpm
                    // TD3140 sends command 0x29 before a meter object exists. A mask version of
                    // 0x03 selects GeneralBpmMeter_V3, and any other value selects TD3140.
                    // Connection failures from this exchange go up to the caller.
                    if (MeterCmdService.parseRx29Cmd(
                            bluetoothConnection.sendAndReceive(MeterCmdService.createTx29Cmd()))
                            .getMaskVersion() == 0x03) {
                        abstractMeter = new GeneralBpmMeter_V3
                                (bluetoothConnection, users, 50, 100, 5000, 3);
                    } else {
                        abstractMeter = new TD3140(bluetoothConnection, users,
                                50, 100, 5000, 3);
                    }
                    break;    
                case TD3250: // bgm + bpm
                case TD3252: // bgm + bpm
                    abstractMeter =
                            new GeneralBgmAndBpmMeter(bluetoothConnection, users, 50, 100, 5000, 3);

                    break;
                case TD3258: // bpm
                    abstractMeter =
                            new TD3258(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                // =====TD-4XXX====================================================================================
                case TD4283: // bgm
                case TD4282: // bgm
                // TD4282 and TD4127 share the TD4283 class, and so do TD4230 and TD4240 below.
                case TD4127: // bgm
                    abstractMeter = new TD4283(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD4255:// bgm
                    abstractMeter = new TD4255(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD4230:
                case TD4240:
                    abstractMeter = new TD4283(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD4272:
                case TD4256: // bgm
                case TD4257: // bgm
                case TD4279: // bgm
                    abstractMeter = new GeneralBgmMeter(bluetoothConnection, users, 50, 100 ,5000, 3);
                    break;  
                // =====TD-1XXX====================================================================================
                case TD1261: // ir
                    abstractMeter = new GeneralIRTMeter
                    (bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD1035:
                    abstractMeter = new TD1035(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;                    
                // ===TD-8XXX===================================================================================
                case TD8002: // spo2
                    // 0x32 and 0x64 are the same 50 ms and 100 ms delays as the other meters. Only
                    // the retry count differs, at 15 instead of 3.
                    abstractMeter = new TD8002(bluetoothConnection, users,0x32, 0x64, 5000, 15);
                    break;
                case TD8201: // pulse oximeter
                case TD8255: // pulse oximeter
                    // TD8201 is built without delay, timeout or retry arguments, so the connection
                    // keeps the values set during detection.
                    abstractMeter = new TD8201(bluetoothConnection, users);
                    break;
                // =====TD-25XX===================================================================================
                case TD2501:
                case TD2551:
                case TD2555:
                    abstractMeter = new GeneralWeightScaleMeter(
                            bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case TD2599: // knv weight scale
                    abstractMeter = new GeneralKNVWeightScaleMeter(
                            bluetoothConnection, users, 50, 100, 5000, 3, gsdri);
                    break;
            }

        } catch (IllegalArgumentException illegalArgumentException) {
            String projectCode = deviceModelRecord.getProjectCode();
            // Codes that are empty, null or not four characters long have no usable family digit,
            // so they are reported as unsupported rather than guessed.
            if (TextUtils.isEmpty(projectCode) || projectCode.length() != 4) {
                Log.e(TAG, "not support meter", illegalArgumentException);
                throw new NotSupportMeterException();
            }

            /**
             * BGM(4XXX), IRT(1XXX), WS(2XXX), BPM(3XXX), Pulse Oximeter(8XXX)
             */
            PCLinkLibraryEnum.MeterUsers users = deviceModelRecord.getUser();
            // Integer.valueOf parses the first digit as decimal, and 0x01 to 0x04 and 0x08 equal 1
            // to 4 and 8, so "3xxx" lands on case 0x03. A leading non-digit makes valueOf throw
            // NumberFormatException, which this catch block does not handle. Digits with no case
            // leave the result null.
            switch (Integer.valueOf(projectCode.substring(0, 1))) {
                case 0x01: // ir
                    abstractMeter = new GeneralIRTMeter(bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case 0x02: // weight scale
                    abstractMeter = new GeneralWeightScaleMeter(
                            bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case 0x03: // bpm

                    // Within the 3xxx family, codes starting with "32" get the combined BGM and
                    // BPM meter. For example "3299" gives GeneralBgmAndBpmMeter, and "3190" gives
                    // GeneralBpmMeter.
                    if (projectCode.startsWith("32")) {
                        abstractMeter = new GeneralBgmAndBpmMeter(
                                bluetoothConnection, users, 50, 100, 5000, 3);
                    } else {
                        abstractMeter = new GeneralBpmMeter(
                                bluetoothConnection, users, 50, 100, 5000, 3);
                    }
                    break;
                case 0x04: // bgm
                    abstractMeter = new GeneralBgmMeter(
                            bluetoothConnection, users, 50, 100, 5000, 3);
                    break;
                case 0x08: // pulse oximeter
                    abstractMeter = new TD8201(bluetoothConnection, users);
                    break;
            }

        }
        return abstractMeter;
    }

    // ///////////////////.
    // for Pl2303
    // ///////////////////.
    /**
     * <p>
     * Uses this function to detect which meter is connected. <br>
     * <p>
     * 
     * @param pl2303Connection
     *            {@link PL2303Connection}
     * @return AbstractMeter or Null. If return Null, it means NOT support this meter.
     */
    public static AbstractMeter detectConnectedMeter(PL2303Connection pl2303Connection) {
        AbstractMeter abstractMeter = null;
        try {
            // set default one byte delay time, command delay time, rx timeout time and retry times.

            pl2303Connection.setTxOneByteDelayInMillis(50);
            pl2303Connection.setTxCommandDelayInMillis(100);
            pl2303Connection.setRxTimeoutInMillis(5000);
            pl2303Connection.setRetryTimes(3);

            DeviceModelRecord deviceModelRecord = detectMeterType(pl2303Connection);

            abstractMeter = deviceModelRecord != null ? getConnectedMeter(deviceModelRecord, pl2303Connection) : null;
        } catch (NotConnectSerialPortException e) {
            throw new NotConnectSerialPortException();
        } catch (InterruptSerialPortThreadException e) {
            throw new InterruptSerialPortThreadException();
        } catch (NotSupportMeterException e) {
            throw new NotSupportMeterException();
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        } catch (Exception e) {
            throw new NotSupportMeterException();
        }

        return abstractMeter;
    }

    /**
     * detect meter type by <b>Cmd[0x22]</b> parameter and <b>Cmd[0x24]</b> parameter
     * 
     * @param pl2303Connection
     *            {@link PL2303Connection}
     * @return {@link DeviceModelRecord}
     */
    private static DeviceModelRecord detectMeterType(PL2303Connection pl2303Connection) {
        DeviceModelRecord deviceModelRecord = null;
        // last reply received, reported when it turns out to be a wrong command
        int[] rxCmd = null;
        int[] rx22Cmd;
        int[] tx22Cmd;
        int[] tx24Cmd;

        try {
            /**
             * Step1. wake up meter
             */
            for (int i = 0; i < 2; i++) {
                tx22Cmd = MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.WakeUpMeter);
                pl2303Connection.sendAndReceive(tx22Cmd);
            }

            for (int j = 0; j < 2; j++) {
                /**
                 * Step2. read the device model by cmd 0x24,
                 * asking again when a 0x54 reply comes back.
                 */
                tx24Cmd = MeterCmdService.createTx24Cmd();
                rxCmd = pl2303Connection.sendAndReceive(tx24Cmd);
                // Unlike the Bluetooth path, a null reply ends detection at once instead of asking
                // again.
                if (rxCmd == null) {
                    return null;
                }
                if (rxCmd[1] == 0x54) {
                    continue;
                }
                deviceModelRecord = MeterCmdService.parseRx24Cmd(rxCmd);
                if (deviceModelRecord == null) {
                    return deviceModelRecord;
                }
                // With a code other than "00", the record from 0x24 is returned unchanged.
                if (deviceModelRecord.getProjectCode().equals("00")) {
                    /**
                     * Step3. use cmd 0x22 to get only project code.
                     */
                    tx22Cmd = MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode);
                    try {
                        rx22Cmd = pl2303Connection.sendAndReceive(tx22Cmd);
                    } catch (MeterCmdWrongException ignore) {
                        return deviceModelRecord;
                    }
                    // a failed parse must not hand back the record of cmd 0x24
                    deviceModelRecord = null;
                    rxCmd = rx22Cmd;
                    deviceModelRecord = MeterCmdService.parseRx22Cmd(rx22Cmd);
                }
                // Returns on the first reply that is not 0x54. Two 0x54 replies in a row give
                // null.
                return deviceModelRecord;
            }

        } catch (MeterCmdWrongException wrongCmdException) {
            if (rxCmd != null) {
                String value = MeterCmdService.convertToHexString(rxCmd);
                throw new MeterCmdWrongException("wrong cmd in detect meter: " + value);
            }
        } catch (NotConnectSerialPortException e) {
            throw new NotConnectSerialPortException();
        } catch (InterruptSerialPortThreadException e) {
            throw new InterruptSerialPortThreadException();
        } catch (ExceedRetryTimesException e) {
            throw new ExceedRetryTimesException();
        } catch (Exception e) {
            throw new NotSupportMeterException();
        }

        return deviceModelRecord;
    }

    /**
     * Use project code to get the right meter used to get Storage data and measurement data.<br>
     * 
     * @param deviceModelRecord
     *            {@link DeviceModelRecord}
     * @param pl2303Connection
     *            {@link PL2303Connection}
     * @return {@link AbstractMeter}
     */
    private static AbstractMeter getConnectedMeter(DeviceModelRecord deviceModelRecord, PL2303Connection pl2303Connection) {
        AbstractMeter abstractMeter = null;

        try {
            /**
             * BGM project codes 4XXX other than the models listed below
             * use 25 ms one byte delay and 50 ms command delay.
             */
            if (deviceModelRecord.getProjectCode().startsWith("4")
                    && (!deviceModelRecord.getProjectCode().equals("4256")
                            && !deviceModelRecord.getProjectCode().equals("4257")
                            && !deviceModelRecord.getProjectCode().equals("4272")
                            && !deviceModelRecord.getProjectCode().equals("4283")
                            && !deviceModelRecord.getProjectCode().equals("4279")
                            && !deviceModelRecord.getProjectCode().equals("4255")
                            && !deviceModelRecord.getProjectCode().equals("4240")
                            && !deviceModelRecord.getProjectCode().equals("4230")
                            )) {
                PCLinkLibraryEnum.MeterUsers users = deviceModelRecord.getUser();
                // A code like "4xyz" is accepted here without checking that it is a known model.
                return new GeneralBgmMeter(pl2303Connection, users, 25,50, 5000, 3);
            } else {

                PCLinkLibraryEnum.MeterModel type = PCLinkLibraryEnum.MeterModel.valueOf("TD"
                        + deviceModelRecord.getProjectCode());
                PCLinkLibraryEnum.MeterUsers users = deviceModelRecord.getUser();
                switch (type) {
                    // =====TD-3XXX====================================================================================

                    case TD3280:
                    case TD3261: // bpm
                        abstractMeter =
                                new TD3261(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD3223: // bpm
                        abstractMeter = new TD3223(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD3132: // bpm
                    case TD3128: // bpm
                    case TD3129:
                        abstractMeter = new TD3128(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD3140: // bpm
                        if (MeterCmdService.parseRx29Cmd(
                                pl2303Connection.sendAndReceive(MeterCmdService
                                        .createTx29Cmd())).getMaskVersion() == 0x03) {
                            abstractMeter = new GeneralBpmMeter_V3(pl2303Connection, users,
                                    50, 100,
                                    5000, 3);
                        } else {
                            abstractMeter = new TD3140(pl2303Connection, users, 50, 100,
                                    5000, 3);
                        }
                        break;
                    case TD3250: // bgm + bpm
                    case TD3252: // bgm + bpm
                        abstractMeter = new GeneralBgmAndBpmMeter(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD3258: // bpm
                        abstractMeter = new TD3258(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    // =====TD-4XXX====================================================================================
                    case TD4283: // bgm
                    case TD4282: // bgm
                    case TD4127: // bgm
                        abstractMeter = new TD4283(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD4255:// bgm
                        abstractMeter = new TD4255(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD4230:
                    case TD4240:
                        abstractMeter = new TD4283(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD4272:
                    case TD4256: // bgm
                    case TD4257: // bgm
                    case TD4279: // bgm
                        abstractMeter = new GeneralBgmMeter(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    // =====TD-1XXX====================================================================================
                    case TD1261: // ir
                        abstractMeter = new GeneralIRTMeter
                        (pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    case TD1035:
                        abstractMeter = new TD1035(pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                    // ===TD-8XXX===================================================================================
                    case TD8002: // spo2
                        abstractMeter = new TD8002(pl2303Connection, users,0x32, 0x64, 5000, 15);
                        break;
                    case TD8201: // pulse oximeter
                    case TD8255: // pulse oximeter
                        abstractMeter = new TD8201(pl2303Connection, users);
                        break;
                    // =====TD-25XX===================================================================================
                    case TD2501:
                    case TD2551:
                    case TD2555:
                        abstractMeter = new GeneralWeightScaleMeter(
                                pl2303Connection, users, 50, 100, 5000, 3);
                        break;
                }
            }

        } catch (IllegalArgumentException illegalArgumentException) {
            // Same fallback as the Bluetooth version. A four-character code with an unknown model
            // is mapped by its first digit.
            String projectCode = deviceModelRecord.getProjectCode();
            if (TextUtils.isEmpty(projectCode) || projectCode.length() != 4) {
                Log.e(TAG, "not support meter", illegalArgumentException);
                throw new NotSupportMeterException();
            }
            /**
             * BGM(4XXX), IRT(1XXX), WS(2XXX), BPM(3XXX), Pulse Oximeter(8XXX)
             */
            PCLinkLibraryEnum.MeterUsers users = deviceModelRecord.getUser();
            // Parsed as a decimal digit, so the hex case labels line up with the digits 1 to 4 and
            // 8. A non-digit throws NumberFormatException, which the caller turns into
            // NotSupportMeterException.
            switch (Integer.valueOf(projectCode.substring(0, 1))) {
                case 0x01: // ir
                    abstractMeter = new GeneralIRTMeter(pl2303Connection, users, 50, 100, 5000, 3);
                    break;
                case 0x02: // weight scale
                    abstractMeter = new GeneralWeightScaleMeter(
                            pl2303Connection, users, 50, 100, 5000, 3);
                    break;
                case 0x03: // bpm
                    if (projectCode.startsWith("32")) {
                        abstractMeter = new GeneralBgmAndBpmMeter(
                                pl2303Connection, users, 50, 100, 5000, 3);
                    } else {
                        abstractMeter = new GeneralBpmMeter(
                                pl2303Connection, users, 50, 100, 5000, 3);
                    }
                    break;
                case 0x04: // bgm
                    abstractMeter = new GeneralBgmMeter(
                            pl2303Connection, users, 50, 100, 5000, 3);
                    break;
                case 0x08: // pulse oximeter
                    abstractMeter = new TD8201(pl2303Connection, users);
                    break;
            }

        }

        return abstractMeter;
    }
}

/*
 * Turns GATT callbacks from the PFE device into events posted through pfe's BLE center, and keeps
 * pfe's own fields in step with what the device reports. The command provider's previousCmdUUID
 * names the last command sent. A successful write to that characteristic triggers a read of the
 * same characteristic. The read handler then uses previousCmdUUID to choose how to decode the
 * reply, posting a data event or a PFECommandStateEvent whose status is 0 when the device accepted
 * the request and 1 when it did not. Unsolicited notifications skip that path and are routed only
 * by their first byte.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.event.common.SerialNumberEvent;
import prideno.fr.bleframework.event.pfe.KegelTreatmentStateEvent;
import prideno.fr.bleframework.event.pfe.PFEBatteryLevelEvent;
import prideno.fr.bleframework.event.pfe.PFECommandStateEvent;
import prideno.fr.bleframework.event.pfe.PFEElectrodeConnectionStatusEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentIntensityEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentPhaseEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentTimeLeftEvent;
import prideno.fr.bleframework.event.pfe.PFEWaveformOutputPhaseEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * Class to receive data from the PFE
 */
public class PFEDataReceiver {
    /**
     * Supplies the command provider, connection, event center and device address, and holds the
     * mutable state, such as intensity, program and suspension, that both the notification and
     * read paths update.
     */
    private PFE pfe;
    private PFEGATTCallBack pelvicFloorGATTCallBack;

    public PFEDataReceiver(PFE pfe, PFEGATTCallBack pelvicFloorGATTCallBack){
        this.pfe = pfe;
        this.pelvicFloorGATTCallBack = pelvicFloorGATTCallBack;
    }

    /**
     * Replaces the callback given to the constructor; the handlers below do not read it.
     */
    public void setPelvicFloorGATTCallBack(PFEGATTCallBack pelvicFloorGATTCallBack){
        this.pelvicFloorGATTCallBack = pelvicFloorGATTCallBack;
    }

    /**
     * The callback for the BLE operations events
     */
    public BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only delegates; connection changes cause no event or state change here.
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // On a failed write no read is issued, so no reply reaches onCharacteristicRead and no
            // PFECommandStateEvent is posted for that command.
            if(status== BluetoothGatt.GATT_SUCCESS){
                // Command correctly sent by the central, read back the answer of the Kegel
                if(pfe.getCommandProvider().previousCmdUUID!= null && characteristic.getUuid().toString().toUpperCase().startsWith(pfe.getCommandProvider().previousCmdUUID)){
                    // The read answer comes back later through onCharacteristicRead, which still
                    // relies on previousCmdUUID naming this same command.
                    pfe.getBleConnection().readCharacteristic(pfe.getCommandProvider().previousCmdUUID);
                }
            }
        }

        // The first byte is formatted as two uppercase hex digits and matched against the last two
        // characters of each constant, so 0x35 gives "35" and hits the battery branch. The
        // branches form an else-if chain, so only the first match runs, and a byte matching none
        // is ignored.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notification from the Kegel, the first byte identifies the characteristic
            if("64668735".endsWith(String.format("%02X", value[0]))){
                // Battery command
                int batteryLevel = Tool.uint(value[1]);
                pfe.getBleCenter().postBLEEvent(new PFEBatteryLevelEvent(pfe.getBleDevice().getAddress(), batteryLevel));

            }else if("64668736".endsWith(String.format("%02X", value[0]))){
                // The raw second byte is passed unchanged; phaseOf in the event class maps it to a
                // phase.
                pfe.getBleCenter().postBLEEvent(new PFEWaveformOutputPhaseEvent(pfe.getBleDevice().getAddress(), PFEWaveformOutputPhaseEvent.PFEWaveformOutputPhase.phaseOf(value[1])));

            }else if("64668731".endsWith(String.format("%02X", value[0]))){

                // Only a value of exactly 1 counts as connected, and any other byte counts as
                // disconnected. The result is stored on pfe before the event is posted.
                boolean connected = value[1]==1;
                pfe.electrodeConnected = connected;

                pfe.getBleCenter().postBLEEvent(new PFEElectrodeConnectionStatusEvent(pfe.getBleDevice().getAddress(), connected));

            }else if("64668734".endsWith(String.format("%02X", value[0]))){

                int timeLeft = Tool.uint(value[1]);
                // When no treatment time is left, the mirrored intensity is reset to 0, so a later
                // increase request is checked against 0 and expects a reply of 1.
                if(timeLeft==0){
                    pfe.currentESIntensity = 0;
                }
                pfe.getBleCenter().postBLEEvent(new PFETreatmentTimeLeftEvent(pfe.getBleDevice().getAddress(), timeLeft));

            }else if("64668747".endsWith(String.format("%02X", value[0]))){

                // High nibble and low nibble of the phase byte
                int toConfirmationPreferences = value[1]>>4;
                // For example 0x25 splits into 2 from the high nibble and 5 from the low nibble.
                int setGlobalPreferences = value[1]&0xF;

                pfe.getBleCenter().postBLEEvent(new PFETreatmentPhaseEvent(pfe.getBleDevice().getAddress(), toConfirmationPreferences, setGlobalPreferences));

            }else if("646687A4".endsWith(String.format("%02X", value[0]))){


                // Only exactly 1 counts as active; byte 2 carries the position rate, so this
                // notification needs at least three bytes.
                boolean isKegelActive = Tool.uint( value[1])==1;
                int positionRate = Tool.uint(value[2]);
                pfe.getBleCenter().postBLEEvent(new KegelTreatmentStateEvent(pfe.getBleDevice().getAddress(), isKegelActive, positionRate));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Runs for every read, including those started by the write handler above and any
            // started elsewhere through the connection.
            super.onCharacteristicRead(gatt, characteristic, status);

            // Get the response of the previous read/write request. The received data is stored in characteristic
            final byte[] data = characteristic.getValue();

            // Failed read or no value received
            if(status != BluetoothGatt.GATT_SUCCESS || data == null || data.length == 0) return;

            // False callback
            if(pfe.getCommandProvider().previousCmdUUID == null) return;

            // Cast the response into serial number
            if(pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("2A25")){
                // Only a 20-byte reply is decoded; any other length posts nothing for the serial
                // number.
                if(data.length== 20) {
                    // The last ten bytes are read as decimal digits, using each byte's low nibble,
                    // with data[19] as the units digit. If data[15..19] hold 6,5,5,3,6 and the
                    // earlier digits are 0, sn is 65536, which gives year 0, month 1 and device
                    // number 0.
                    long sn = 0;

                    //Decode
                    for (int i = 0; i < 10; i++) {
                        sn += (Tool.uint(data[19 - i]) & 0xF) * (int) Math.pow(10, i);
                    }

                    //Init serial number with year, month and device number
                    SerialNumber serialNumber = new SerialNumber.Builder()
                            .year((int) sn >> 24)
                            .month((int) (sn >> 16) & 0xFF)
                            .deviceNumber((int) (sn) & 0xFFFF)
                            .build();

                    //Post event to say command has been read
                    pfe.getBleCenter().postBLEEvent(new SerialNumberEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_GET_SN, 0, serialNumber));
                }
            }

            //read command if began with the read command he previous read/write request
            if(pfe.getCommandProvider().previousCmdUUID.endsWith(String.format("%02X", data[0]))){

                // Control also reaches this chain for "2A25", but no branch below compares with
                // that UUID, so a serial-number reply posts nothing more.
                if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668735")) {
                    // It is a request to get the battery level
                    int batteryLevel = Tool.uint(data[1]);
                    pfe.getBleCenter().postBLEEvent(new PFEBatteryLevelEvent(pfe.getBleDevice().getAddress(), batteryLevel));
                }else
                if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873D")) {
                    // Only program IDs 1 to 7 are accepted and stored; any other reply reports
                    // failure and leaves currentESProgram unchanged.
                    int programID = Tool.uint(data[1]);
                    // Yes the read has work
                    if ((programID > 0) && (programID < 8)) {
                        pfe.currentESProgram = programID;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_PROGRAM, 0));
                    } else {
                        // Read failed
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_PROGRAM, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668733")) {
                    // It is a request to get the electro stimulation mode intensity
                    int intensity = Tool.uint(data[1]);
                    // A plain read simply overwrites the mirrored intensity, with no success or
                    // failure status.
                    pfe.currentESIntensity = intensity;
                    pfe.getBleCenter().postBLEEvent(new PFETreatmentIntensityEvent(pfe.getBleDevice().getAddress(), intensity));
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873A")) {
                    // It is a request to increase the electro stimulation mode intensity
                    // We check if the new value is equals to expected value
                    int intensity = Tool.uint(data[1]);
                    // Accepted only when the reply is exactly one above the stored value, so
                    // stored 4 and reply 5 means success, while reply 4 means failure. In both
                    // cases the stored value is set to the reply, so it follows the device either
                    // way.
                    if (intensity == (pfe.currentESIntensity + 1)) {
                        // Yes the PFE Kegel has accept the increase
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_INCREASE_TREATMENT_INTENSITY, 0));
                    } else {
                        // Increase has failed
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_INCREASE_TREATMENT_INTENSITY, 1));
                    }

                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873B")) {
                    // It is a request to decrease the electro stimulation mode intensity
                    // We check if the new value is equals to expected value
                    int intensity = Tool.uint(data[1]);
                    // Mirror of the increase check: stored 4 needs reply 3, and the stored value
                    // is set to the reply whether or not it matched.
                    if (intensity == (pfe.currentESIntensity - 1 )) {
                        // Yes the PFE Kegel has accept the decrease
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_DECREASE_TREATMENT_INTENSITY, 0));
                    } else {
                        // Decrease has failed
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_DECREASE_TREATMENT_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873C")) {
                    // It is a request to clean the treatment intensity
                    int cleanTreatment = Tool.uint(data[1]);
                    // Only a reply of 0 counts as cleared, which also zeroes the mirrored
                    // intensity; any other reply reports failure and keeps the old intensity.
                    if (cleanTreatment == 0) {
                        //Treatment cleaned
                        pfe.currentESIntensity = 0;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_CLEAN_TREATMENT_INTENSITY, 0));
                    }else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(),CommandFactory.BLECommand.PFE_ES_CLEAN_TREATMENT_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668748")) {
                    // It is a request to set the treatment suspension
                    boolean suspendedAnswer = data[1] == 1;
                    // Compares the device's answer, true only for byte value 1, with
                    // pfe.shouldBeSuspended. esTreatmentSuspension takes the answer in both
                    // outcomes, and only the posted status differs.
                    if (suspendedAnswer == pfe.shouldBeSuspended) {
                        pfe.esTreatmentSuspension = suspendedAnswer;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_SUSPENSION, 0));
                    } else {
                        pfe.esTreatmentSuspension = suspendedAnswer;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_SUSPENSION, 1));
                    }
                }else  if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668745")) {
                    // It is a request to set a custom electro stimulation program
                    int customProgram = Tool.uint(data[1]);
                    // Custom programs are only 8 or 9. A rejected reply resets currentESProgram to
                    // 0 instead of keeping the previous program.
                    if (customProgram == 8 || customProgram == 9) {
                        pfe.currentESProgram = customProgram;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_CUSTOM_PROGRAM, 0));
                    }else {
                        pfe.currentESProgram = 0;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_CUSTOM_PROGRAM, 1));
                    }
                }
                else  if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A0")) {
                    // It is a request to set a custom Kegel program
                    int customProgram = Tool.uint(data[1]);
                    // Accepted values are 12 to 15. On rejection currentVibrationProgram keeps its
                    // previous value.
                    if (customProgram > 11 && customProgram < 16) {
                        pfe.currentVibrationProgram = customProgram;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_CUSTOM_KEGEL_PROGRAM, 0));
                    }else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_CUSTOM_KEGEL_PROGRAM, 1));
                    }
                }
                else  if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A1")) {
                    // It is a request to set a massage program
                    int customProgram = Tool.uint(data[1]);
                    // Massage programs are 1 to 7 and share currentVibrationProgram with the
                    // custom Kegel programs, so setting one replaces the other.
                    if (customProgram > 0 && customProgram < 8) {
                        pfe.currentVibrationProgram = customProgram;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_MASSAGE_PROGRAM, 0));
                    }else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_MASSAGE_PROGRAM, 1));
                    }
                }
                else  if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A2")) {
                    // It is a request to set the vibration intensity
                    int intensity = Tool.uint(data[1]);
                    // Success requires the reply to equal pfe.expectedVibrationIntensity. On a
                    // mismatch currentVibrationIntensity is left unchanged, unlike the ES
                    // intensity branches, which always adopt the reply.
                    if (intensity == pfe.expectedVibrationIntensity) {
                        pfe.currentVibrationIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_VIBRATION_INTENSITY, 0));
                    }else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_VIBRATION_INTENSITY, 1));
                    }
                }
            }
        }

    };
}

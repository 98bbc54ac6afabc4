/*
 * Builds and sends commands to a PFE device over a BLE connection, and supplies fixed parameter
 * tables for numbered Kegel, massage and electrical stimulation programs. Each command method
 * first checks pfe.hasConnection(). If it is connected, the method logs the action, stores the
 * command's short characteristic UUID in previousCmdUUID, may update state fields on the PFE, then
 * reads that characteristic or writes a PFECommand payload to it. When there is no connection,
 * nothing is logged, sent or changed. The program index embedded in the intensity and suspension
 * commands comes from pfe.currentESProgram, which setCustomESProgram assigns, so calling that
 * first decides which program those later commands address.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothGattCharacteristic;

import prideno.fr.bleframework.command.PFECommand;
import prideno.fr.bleframework.common.DebugLog;

/**
 * It creates the commands, and is responsible for the state of the PFE.
 */

public class PFECommandProvider {
    /**
     * Device whose connection, BLE identity and state fields every command method uses; the class
     * has no way to replace it after construction.
     */
    private PFE pfe;
    /**
     * Short UUID of the most recently issued read or write; each command method overwrites it just
     * before starting the BLE operation, and it is left unchanged when there is no connection.
     */
    protected String previousCmdUUID;

    /**
     * No null check is made, so a null pfe only fails later, with a NullPointerException on the
     * first command call.
     */
    public PFECommandProvider(PFE pfe)
    {
        this.pfe = pfe;
    }

    /**
     * Only indices 12 and 13 are filled in; any other index returns a new KegelProgram carrying
     * whatever defaults its constructor sets. Example: index 12 gives 20 cycles with workDuration
     * 10 and restDuration 5, and index 13 gives 20 cycles of 2 and 2.
     */
    public static PFE.KegelProgram getKegelProgramInfo(int index){
        PFE.KegelProgram kp = new PFE.KegelProgram();
        if(index == 12){
            kp.cycle = 20;
            kp.workDuration = 10;
            kp.restDuration = 5;
        }
        else if(index == 13){
            kp.cycle = 20;
            kp.workDuration = 2;
            kp.restDuration = 2;
        }

        return kp;
    }

    /**
     * Indices 1 to 7 map to fixed presets, and every one of them uses frequency 250. Any other
     * index, including 0 or a negative value, falls into the final else and gets all three fields
     * zeroed, so a frequency of 0 marks an unknown index.
     */
    public static PFE.MassageProgram getMassageProgramInfo(int index){
        PFE.MassageProgram mp = new PFE.MassageProgram();
        if(index == 1)
        {
            // Index 1 keeps cycle and pulse at zero while still setting frequency to 250, so it
            // differs from the unknown-index result only by the frequency.
            mp.cycleDuration = 0;
            mp.pulseDuration = 0;
            mp.frequency = 250;
        }
        else if(index == 2)
        {
            mp.cycleDuration = 520;
            // Integer division, so the stored pulse duration is 1.
            mp.pulseDuration = 10 / 10;
            mp.frequency = 250;
        }
        else if(index == 3)
        {
            mp.cycleDuration = 1000;
            mp.pulseDuration = 10 / 10;
            mp.frequency = 250;
        }
        else if(index == 4)
        {
            // Indices 4 and 5 share cycleDuration 6720 and differ only in pulseDuration, 24
            // against 3.
            mp.cycleDuration = 6720;
            mp.pulseDuration = 24;
            mp.frequency = 250;
        }
        else if(index == 5)
        {
            mp.cycleDuration = 6720;
            mp.pulseDuration = 3;
            mp.frequency = 250;
        }
        else if(index == 6)
        {
            mp.cycleDuration = 6000;
            mp.pulseDuration = 3;
            mp.frequency = 250;
        }
        else if(index == 7)
        {
            // Index 7 is the only preset here with pulseDuration 4.
            mp.cycleDuration = 2720;
            mp.pulseDuration = 4;
            mp.frequency = 250;
        }
        else {
            // Explicit zeros, unlike getKegelProgramInfo, which leaves constructor defaults for
            // unknown indices.
            mp.cycleDuration = 0;
            mp.pulseDuration = 0;
            mp.frequency = 0;
        }

        return mp;
    }

    /**
     * Returns one ESPhase per phase of the preset, in the order they are listed. Phase counts are
     * 1, 1, 3, 2, 5, 5 and 1 for indices 1 to 7, and any other index gets a single default phase,
     * so the result is never null or empty. The method reads no instance state. Summing phase
     * durations gives the program length in the same unit as duration: for index 3, 10 + 10 + 5 =
     * 25.
     */
    public PFE.ESPhase[] getESProgramInfo(int index){
        PFE.ESPhase[] programInfo;
        if(index == 1){
            programInfo = new PFE.ESPhase[1];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 20;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 35;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 250;
            // Ramp durations are floats, so fractional values such as 0.8 can be stored, while
            // work and rest durations are ints.
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 6;
            programInfo[0].restDuration = 10;
        }
        else if(index == 2){
            programInfo = new PFE.ESPhase[1];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 25;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 10;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 240;
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 6;
            programInfo[0].restDuration = 8;
        }
        else if(index == 3){
            // Three phases. Only the middle one raises workFrequency to 35 and uses the shorter
            // 0.8 ramp-up.
            programInfo = new PFE.ESPhase[3];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 10;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 10;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 240;
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 5;
            programInfo[0].restDuration = 7;

            programInfo[1] = new PFE.ESPhase();
            programInfo[1].duration = 10;
            programInfo[1].mode = 0;
            programInfo[1].workFrequency = 35;
            programInfo[1].restFrequency = 0;
            programInfo[1].pulseDuration = 220;
            programInfo[1].rampUpDuration = 0.8f;
            programInfo[1].rampDownDuration = 1.0f;
            programInfo[1].workDuration = 5;
            programInfo[1].restDuration = 8;

            programInfo[2] = new PFE.ESPhase();
            programInfo[2].duration = 5;
            programInfo[2].mode = 0;
            programInfo[2].workFrequency = 10;
            programInfo[2].restFrequency = 0;
            programInfo[2].pulseDuration = 200;
            programInfo[2].rampUpDuration = 1.0f;
            programInfo[2].rampDownDuration = 1.0f;
            programInfo[2].workDuration = 5;
            programInfo[2].restDuration = 8;
        }
        else if(index == 4){
            // Index 4 is the only preset using mode 1. Both of its phases zero the ramps and the
            // work and rest durations, and only frequency and pulse duration change between them.
            programInfo = new PFE.ESPhase[2];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 20;
            programInfo[0].mode = 1;
            programInfo[0].workFrequency = 3;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 200;
            programInfo[0].rampUpDuration = 0.0f;
            programInfo[0].rampDownDuration = 0.0f;
            programInfo[0].workDuration = 0;
            programInfo[0].restDuration = 0;

            programInfo[1] = new PFE.ESPhase();
            programInfo[1].duration = 10;
            programInfo[1].mode = 1;
            programInfo[1].workFrequency = 10;
            programInfo[1].restFrequency = 0;
            programInfo[1].pulseDuration = 200;
            programInfo[1].rampUpDuration = 0.0f;
            programInfo[1].rampDownDuration = 0.0f;
            programInfo[1].workDuration = 0;
            programInfo[1].restDuration = 0;
        }
        else if(index == 5){
            // Five phases totalling 5 + 10 + 5 + 10 + 5 = 35 duration units.
            programInfo = new PFE.ESPhase[5];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 5;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 4;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 240;
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 6;
            programInfo[0].restDuration = 8;

            programInfo[1] = new PFE.ESPhase();
            programInfo[1].duration = 10;
            programInfo[1].mode = 0;
            programInfo[1].workFrequency = 10;
            programInfo[1].restFrequency = 0;
            programInfo[1].pulseDuration = 300;
            programInfo[1].rampUpDuration = 1.0f;
            programInfo[1].rampDownDuration = 1.0f;
            programInfo[1].workDuration = 6;
            programInfo[1].restDuration = 8;

            programInfo[2] = new PFE.ESPhase();
            programInfo[2].duration = 5;
            programInfo[2].mode = 0;
            programInfo[2].workFrequency = 15;
            programInfo[2].restFrequency = 0;
            programInfo[2].pulseDuration = 280;
            programInfo[2].rampUpDuration = 0.8f;
            programInfo[2].rampDownDuration = 1.0f;
            programInfo[2].workDuration = 6;
            programInfo[2].restDuration = 8;

            programInfo[3] = new PFE.ESPhase();
            programInfo[3].duration = 10;
            programInfo[3].mode = 0;
            programInfo[3].workFrequency = 40;
            // The only phase in any preset with a non-zero restFrequency.
            programInfo[3].restFrequency = 20;
            programInfo[3].pulseDuration = 270;
            programInfo[3].rampUpDuration = 1.0f;
            programInfo[3].rampDownDuration = 1.0f;
            programInfo[3].workDuration = 5;
            programInfo[3].restDuration = 8;

            programInfo[4] = new PFE.ESPhase();
            programInfo[4].duration = 5;
            programInfo[4].mode = 0;
            programInfo[4].workFrequency = 10;
            programInfo[4].restFrequency = 0;
            programInfo[4].pulseDuration = 200;
            programInfo[4].rampUpDuration = 1.0f;
            programInfo[4].rampDownDuration = 1.0f;
            programInfo[4].workDuration = 5;
            programInfo[4].restDuration = 8;
        }
        else if(index == 6){
            // Five phases totalling 5 + 6 + 6 + 6 + 5 = 28 duration units, with workFrequency
            // rising 3, 10, 20, 35 and then dropping back to 10.
            programInfo = new PFE.ESPhase[5];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 5;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 3;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 250;
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 6;
            programInfo[0].restDuration = 7;

            programInfo[1] = new PFE.ESPhase();
            programInfo[1].duration = 6;
            programInfo[1].mode = 0;
            programInfo[1].workFrequency = 10;
            programInfo[1].restFrequency = 0;
            programInfo[1].pulseDuration = 220;
            programInfo[1].rampUpDuration = 1.0f;
            programInfo[1].rampDownDuration = 1.0f;
            programInfo[1].workDuration = 6;
            programInfo[1].restDuration = 9;

            programInfo[2] = new PFE.ESPhase();
            programInfo[2].duration = 6;
            programInfo[2].mode = 0;
            programInfo[2].workFrequency = 20;
            programInfo[2].restFrequency = 0;
            programInfo[2].pulseDuration = 220;
            programInfo[2].rampUpDuration = 0.8f;
            programInfo[2].rampDownDuration = 1.0f;
            programInfo[2].workDuration = 7;
            programInfo[2].restDuration = 7;

            programInfo[3] = new PFE.ESPhase();
            programInfo[3].duration = 6;
            programInfo[3].mode = 0;
            programInfo[3].workFrequency = 35;
            programInfo[3].restFrequency = 0;
            programInfo[3].pulseDuration = 200;
            programInfo[3].rampUpDuration = 1.0f;
            programInfo[3].rampDownDuration = 1.0f;
            programInfo[3].workDuration = 6;
            programInfo[3].restDuration = 10;

            programInfo[4] = new PFE.ESPhase();
            programInfo[4].duration = 5;
            programInfo[4].mode = 0;
            programInfo[4].workFrequency = 10;
            programInfo[4].restFrequency = 0;
            programInfo[4].pulseDuration = 220;
            programInfo[4].rampUpDuration = 1.0f;
            programInfo[4].rampDownDuration = 1.0f;
            programInfo[4].workDuration = 6;
            programInfo[4].restDuration = 8;
        }
        else if(index == 7){
            programInfo = new PFE.ESPhase[1];
            programInfo[0] = new PFE.ESPhase();
            programInfo[0].duration = 25;
            programInfo[0].mode = 0;
            programInfo[0].workFrequency = 10;
            programInfo[0].restFrequency = 0;
            programInfo[0].pulseDuration = 250;
            programInfo[0].rampUpDuration = 1.0f;
            programInfo[0].rampDownDuration = 1.0f;
            programInfo[0].workDuration = 6;
            programInfo[0].restDuration = 10;
        }
        else{
            // Fallback phase with only ESPhase's default field values, so callers still get a
            // one-element array to index into.
            programInfo = new PFE.ESPhase[1];
            programInfo[0] = new PFE.ESPhase();
        }

        return programInfo;
    }

    /**
     * 2A25 is the standard Bluetooth SIG Serial Number String characteristic. The method returns
     * void, so the value is not delivered by this call.
     */
    public void getSN()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get serial number");
            previousCmdUUID = "2A25";
            // Only a read is started here; no payload is built.
            pfe.getBleConnection().readCharacteristic("2A25");
        }
    }

    /**
     * Same read pattern as getSN, aimed at a vendor-specific characteristic.
     */
    public void getBatteryLevel()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get battery level");
            previousCmdUUID = "64668735";
            pfe.getBleConnection().readCharacteristic("64668735");
        }
    }

    /**
     * Same read pattern, aimed at the characteristic that holds the stimulation intensity.
     */
    public void getESTreatmentIntensity()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get electrical stimulation treatment intensity");
            previousCmdUUID = "64668733";
            pfe.getBleConnection().readCharacteristic("64668733");
        }
    }

    /**
     * The payload carries pfe.currentESProgram, so the change applies to whichever program index
     * was last stored there.
     */
    public void increaseESTreatmentIntensity()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") increase electrical stimulation intensity");

            // Set before any reply from the device, whenever an increase is sent.
            pfe.electrodeConnected = true;

            previousCmdUUID = "6466873A";
            pfe.getBleConnection().sendCommand(PFECommand.increaseESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873A");
        }
    }

    /**
     * Mirrors increaseESTreatmentIntensity: the same electrodeConnected update and the same
     * program index, but a different command builder and characteristic.
     */
    public void decreaseESTreatmentIntensity()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") decrease electrical stimulation intensity");

            pfe.electrodeConnected = true;

            previousCmdUUID = "6466873B";
            pfe.getBleConnection().sendCommand(PFECommand.decreaseESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873B");
        }
    }

    /**
     * Unlike increase and decrease, this does not touch pfe.electrodeConnected.
     */
    public void cleanESTreatmentIntensity()
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") clean electrical stimulation treatment intensity");

            previousCmdUUID = "6466873C";
            pfe.getBleConnection().sendCommand(PFECommand.cleanESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873C");
        }
    }

    /**
     * Sends the raw program number but leaves pfe.currentESProgram unchanged; in this class only
     * setCustomESProgram assigns that field.
     */
    public void setESTreatmentProgram(int program)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set electrical stimulation program " + program);

            previousCmdUUID = "6466873D";
            pfe.getBleConnection().sendCommand(PFECommand.setESTreatmentProgramCommand(program), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873D");
        }
    }

    /**
     * The payload includes pfe.currentESProgram along with the flag.
     */
    public void setESTreatmentSuspension(boolean suspension)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set electrical stimulation suspension " + suspension);

            previousCmdUUID = "64668748";
            // Records the requested state before the write is issued, so shouldBeSuspended
            // reflects the request even if the write later fails.
            pfe.shouldBeSuspended = suspension;
            pfe.getBleConnection().sendCommand(PFECommand.setESTreatmentSuspensinCommand(suspension, pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "64668748");
        }
    }

    /**
     * Every argument is passed unchanged and in the same order to
     * PFECommand.setCustomESProgramCommand, and the log text labels cycle as duration and workTime
     * as steady duration. No range checks are made here, so any int reaches the payload builder.
     */
    public void setCustomESProgram(int programIndex, int cycle, int workFrequency, int restFrequency, int DSUpulseDuration, int DSDpulseDuration,
                             int RampUptime, int workTime, int RampDownTime, int restTime)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set custom electrical stimulation program index " + programIndex
                    + " duration " + cycle + " work frequency " + workFrequency + " rest frequency " + restFrequency
                    + " on pulse duration " + DSUpulseDuration + " off pulse duration " + DSDpulseDuration
                    + " ramp up duration " + RampUptime + " steady duration " + workTime
                    + " ramp down duration " + RampDownTime + " rest duration " + restTime);

            previousCmdUUID = "64668745";
            // Assigned before sending, so later intensity and suspension commands embed this index
            // even if this write fails.
            pfe.currentESProgram = programIndex;
            pfe.getBleConnection().sendCommand(PFECommand.setCustomESProgramCommand(programIndex, cycle, workFrequency, restFrequency, DSUpulseDuration, DSDpulseDuration, RampUptime, workTime, RampDownTime, restTime),
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "64668745");
        }
    }

    /**
     * Changes no PFE state; the four values go straight into the payload in the order index, work,
     * rest, cycle, which differs from the parameter order of the log text only in wording.
     */
    public void setCustomKegelProgram(int programIndex, int workTime, int restTime, int cycle)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set kegel program  " + programIndex
                    + " work time " + workTime + " rest time " + restTime + " cycle " + cycle);

            previousCmdUUID = "646687A0";
            pfe.getBleConnection().sendCommand(PFECommand.setCustomKegelProgramCommand(programIndex, workTime, restTime, cycle), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A0");
        }
    }

    /**
     * Does not update pfe.currentVibrationProgram, which setVibrationIntensity embeds in its
     * payload.
     */
    public void setMassageProgram(int program)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set massage program " + program);

            previousCmdUUID = "646687A1";
            pfe.getBleConnection().sendCommand(PFECommand.setMassageProgramCommand(program), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A1");
        }
    }

    /**
     * The command targets pfe.currentVibrationProgram, which is not set anywhere in this class.
     */
    public void setVibrationIntensity(int intensity)
    {
        if(pfe.hasConnection()) {
            DebugLog.log(this, 1, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set vibration intensity " + intensity);

            previousCmdUUID = "646687A2";
            // Stores the requested intensity before sending, so the PFE can hold what was asked
            // for apart from what the device reports.
            pfe.expectedVibrationIntensity = intensity;
            pfe.getBleConnection().sendCommand(PFECommand.setVibrationIntensityCommand(intensity, pfe.currentVibrationProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A2");
        }
    }
}

// Stand-in for the TD-meter SDK's com.velveria.pclinklibrary.constant.PCLinkLibraryEnum, which is
// not in the vendored tree: the enums that the SDK's meters, records and MeterCmdService use.
// Values come from the tree where it gives them (the parsers' case labels and log legends in
// MeterCmdService, the record types in TD4206); the few it does not give are plain values chosen
// here and marked as such, so that a device stand-in can share them.
package com.velveria.pclinklibrary.constant;

public class PCLinkLibraryEnum {

    /**
     * The user a command addresses; getValue() goes into the user byte of 0x25/0x26/0x2B/0x52/0x84
     * commands. MeterCmdService logs "0:CurrentUser, 1:User1, 2:User2, 3:User3, 4:User4" and maps a
     * device user number n to values()[n + 1], so the order is fixed. AllUser (asked for by
     * four-user meters) is not given by the tree: its value is this stand-in's plain choice, 5.
     */
    public enum User {
        CurrentUser(0), User1(1), User2(2), User3(3), User4(4), AllUser(5);

        private final int value;

        User(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How many users a meter keeps; the byte 5 codes of the 0x24 reply (0, 1, 2, 4). */
    public enum MeterUsers {
        SingleUserTypeZero(0), SingleUserTypeOne(1), TwoUsers(2), FourUsers(4);

        private final int value;

        MeterUsers(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Gender as the weight scales code it (0x71 reply byte 10 and the Tx72 command: 0 female,
     * 1 male). NotDefined has no code in the tree: 2 is this stand-in's plain choice.
     */
    public enum GenderType {
        Female(0), Male(1), NotDefined(2);

        private final int value;

        GenderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Meal marker (0 General, 1 AC, 2 PC, 3 QC, from the 0x26 byte 5 top bits) and strip kind (the
     * 4-bit field of bits 2-5: 6 hematocrit, 7 ketone, 8 uric acid, 9 cholesterol, 11 haemoglobin,
     * 12 lactate, as MeterCmdService and TD4206 decode them). getValue() goes into the Tx84 command.
     */
    public enum BloodGlucoseType {
        General(0), AC(1), PC(2), QC(3), HEMATOCRIT(6), KETONE(7), UA(8), CHOL(9), HB(11), LACTATE(12);

        private final int value;

        BloodGlucoseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Which ABPM configuration the Tx2a/Tx3a commands read or write (their byte 2/5). No caller in
     * the tree names one; ABPM meters keep a day and a night schedule, numbered here 0 and 1 as
     * this stand-in's plain choice.
     */
    public enum ABPMWriteType {
        Day(0), Night(1);

        private final int value;

        ABPMWriteType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where a reading falls against its record's limits (set by the glucose-type records). */
    public enum ValueState {
        Invalid, Low, Normal, High
    }

    /**
     * Irregular-heartbeat result of a pressure reading, indexed by MeterCmdService: 0 none, 1 the
     * plain arrhythmia flag, then the device codes 1-3 moved up by one (tachycardia or
     * bradycardia, varied heart rate, atrial fibrillation).
     */
    public enum IHB {
        Normal, Arrhythmia, TachycardiaOrBradycardia, VariedHeartRate, AtrialFibrillation
    }

    /** Temperature site, 0x25 byte 4 top bits: 0 ear, 1 forehead, 4 body. */
    public enum ObjectType {
        Ear(0), ForeHead(1), Body(4);

        private final int value;

        ObjectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a combined meter's record holds: blood glucose or blood pressure. */
    public enum MeasurementType {
        BG, BP
    }

    /** Meter models that MeterManager picks a meter class for, by "TD" + project code. */
    public enum MeterModel {
        TD1035, TD1261,
        TD2501, TD2551, TD2555, TD2599,
        TD3128, TD3129, TD3132, TD3140, TD3223, TD3250, TD3252, TD3258, TD3261, TD3280,
        TD4127, TD4230, TD4240, TD4255, TD4256, TD4257, TD4272, TD4279, TD4282, TD4283,
        TD8002, TD8201, TD8255
    }

    /** What a 0x22 command asks for; MeterCmdService.createTx22Cmd turns each into its byte 2. */
    public enum CmdType {
        WakeUpMeter, ProjectCode, GetsSystemClockYear, GetsSystemClockMonthAndDay, GetsSystemClockHourAndMinute
    }
}

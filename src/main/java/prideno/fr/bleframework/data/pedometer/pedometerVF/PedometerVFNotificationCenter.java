/*
 * Holds notification settings for the watch: an overall state, an incoming-call state with a
 * delay, and one on/off switch each for messages, email and five named apps. The two nested enums
 * map each state to a one-byte code and back. The class itself just stores what callers set: enum
 * fields are null and switches are false until set.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Utilisé pour la montre pedometerVF
 */

public class PedometerVFNotificationCenter {
    private PedoVFNotificationCenterState state;
    private PedoVFNotificationCenterCallState callState;
    /**
     * Stored as given. No unit or range is applied in this class.
     */
    private int callDelay;
    private boolean messageOn;
    private boolean emailOn;
    private boolean weChatOn;
    private boolean qQOn;
    private boolean weiBoOn;
    private boolean facebookOn;
    private boolean twitterOn;

    public PedoVFNotificationCenterState getState() {return state;}
    public PedoVFNotificationCenterCallState getCallState() {return callState;}
    public void setState(PedoVFNotificationCenterState state) {this.state = state;}
    public void setCallState(PedoVFNotificationCenterCallState callState) {this.callState = callState;}
    public void setCallDelay(int callDelay) {this.callDelay = callDelay;}

    /**
     * Each source switch is stored independently of the overall state field. Setting one never
     * changes the others or the state.
     */
    public void setMessageOn(boolean messageOn) {this.messageOn = messageOn;}
    public void setEmailOn(boolean emailOn) {this.emailOn = emailOn;}
    public void setWeChatOn(boolean weChatOn) {this.weChatOn = weChatOn;}
    public void setqQOn(boolean qQOn) {this.qQOn = qQOn;}
    public void setWeiBoOn(boolean weiBoOn) {this.weiBoOn = weiBoOn;}
    public void setFacebookOn(boolean facebookOn) {this.facebookOn = facebookOn;}
    public void setTwitterOn(boolean twitterOn) {this.twitterOn = twitterOn;}

    public int getCallDelay() {return callDelay;}
    public boolean isMessageOn() {return messageOn;}
    public boolean isEmailOn() {return emailOn;}
    public boolean isWeChatOn() {return weChatOn;}
    public boolean isqQOn() {return qQOn;}
    public boolean isWeiBoOn() {return weiBoOn;}
    public boolean isFacebookOn() {return facebookOn;}
    public boolean isTwitterOn() {return twitterOn;}


    /**
     * On and Off use 0x55 and 0xAA, whose bit patterns are each other's complement. Invalid keeps
     * 0x00.
     */
    public enum PedoVFNotificationCenterState {
        PedoVFNotificationCenterStateOn((byte)0x55),
        PedoVFNotificationCenterStateOff((byte)0xAA),
        PedoVFNotificationCenterStateSubSwitch((byte)0x88),
        PedoVFNotificationCenterStateInvalid((byte)0x00);

        private byte value;

        PedoVFNotificationCenterState(byte value){this.value = value;}
        public byte getValue() {return value;}
        /**
         * The (byte) casts matter. The int literal 0xAA is 170, while a byte holding that code
         * promotes to -86, so comparing without the cast would never match. 0x55 fits in a signed
         * byte and needs no cast. Any unknown byte returns Invalid rather than null.
         */
        public static PedoVFNotificationCenterState stateOf(byte value){
            if (value == 0x55) {return PedoVFNotificationCenterStateOn;}
            if (value == (byte)0xAA) {return PedoVFNotificationCenterStateOff;}
            if (value == (byte)0x88) {return PedoVFNotificationCenterStateSubSwitch;}
            return PedoVFNotificationCenterStateInvalid;
        }
    }

    public enum PedoVFNotificationCenterCallState {
        PedoVFNotificationCenterCallStateOn((byte)0x55),
        PedoVFNotificationCenterCallStateOff((byte)0xAA),
        PedoVFNotificationCenterCallStateInvalid((byte)0x00);

        private byte value;

        PedoVFNotificationCenterCallState(byte value) {this.value = value;}
        public byte getValue() {return value;}
        /**
         * Uses the same cast rule as the overall stateOf. Only 0x55 and 0xAA are recognised, so
         * 0x88, which means SubSwitch for the overall state, gives Invalid here.
         */
        public static PedoVFNotificationCenterCallState stateOf(byte value){
            if (value == 0x55) {return PedoVFNotificationCenterCallStateOn;}
            if (value == (byte)0xAA) {return PedoVFNotificationCenterCallStateOff;}
            return PedoVFNotificationCenterCallStateInvalid;
        }
    }
}

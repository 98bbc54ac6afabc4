/*
 * Maps each message source to a one-byte code in both directions: getValue gives a constant's code
 * and resourceOf turns a received byte back into a constant.
 */
package prideno.fr.bleframework.data;

/**
 * Media resource.
 *  Medium of information transmission
 */
public enum MEDIA_RESOURCE {

    /**
     * Message.
     */
    MEDIA_RESOURCE_MESSAGE((byte) 0x01),

    /**
     * WeChat.
     */
    MEDIA_RESOURCE_WECHAT((byte) 0x03),

    /**
     * QQ.
     */
    MEDIA_RESOURCE_QQ((byte) 0x04),

    /**
     * Facebook.
     */
    MEDIA_RESOURCE_FACEBOOK((byte) 0x06),

    /**
     * Twitter.
     */
    MEDIA_RESOURCE_TWITTER((byte) 0x07),

    /**
     * whatsapp.
     */
    MEDIA_RESOURCE_WHATSAPP((byte) 0x08),

    /**
     * Facebook messenger.
     */
    MEDIA_RESOURCE_FACEBOOK_MESSENGER((byte) 0x09),

    /**
     * Instagram.
     */
    MEDIA_RESOURCE_INSTAGRAM((byte) 0x0A),

    /**
     * Linked in.
     */
    MEDIA_RESOURCE_LINKEDIN((byte) 0x0B);
    
    /**
     * Code of this constant; the declared codes skip 0x02 and 0x05.
     */
    private byte value;

    private MEDIA_RESOURCE(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Matches the byte against the codes given in the constant declarations; any other byte, such
     * as 0x02 or 0x0C, yields MEDIA_RESOURCE_MESSAGE, so the result is never null and decoding
     * does not tell unknown bytes from 0x01.
     */
    public static MEDIA_RESOURCE resourceOf(byte res){
        switch (res){
            // These case labels must match the codes above whenever a constant is added or
            // changed.
            case 0x01:
                return MEDIA_RESOURCE_MESSAGE;
            case 0x03:
                return MEDIA_RESOURCE_WECHAT;
            case 0x04:
                return MEDIA_RESOURCE_QQ;
            case 0x06:
                return MEDIA_RESOURCE_FACEBOOK;
            case 0x07:
                return MEDIA_RESOURCE_TWITTER;
            case 0x08:
                return MEDIA_RESOURCE_WHATSAPP;
            case 0x09:
                return MEDIA_RESOURCE_FACEBOOK_MESSENGER;
            case 0x0A:
                return MEDIA_RESOURCE_INSTAGRAM;
            case 0x0B:
                return MEDIA_RESOURCE_LINKEDIN;
        }
        // unknown values fall back to a plain message
        return MEDIA_RESOURCE_MESSAGE;
    }

}

/*
 * Records which phone system the device is bound to, and a version number for that system.
 * PedoVFBindSystem converts between the system and its byte, 0x01 or 0x02.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFBindInfo {

    private PedoVFBindSystem bindSystem;
    private int bindSystemVersion;

    public PedoVFBindSystem getBindSystem() {
        return bindSystem;
    }

    public void setBindSystem(PedoVFBindSystem bindSystem) {
        this.bindSystem = bindSystem;
    }

    public int getBindSystemVersion() {
        return bindSystemVersion;
    }

    public void setBindSystemVersion(int bindSystemVersion) {
        this.bindSystemVersion = bindSystemVersion;
    }

    public enum PedoVFBindSystem {

        PedoVFBindSystemIOS((byte) 0x01),
        PedoVFBindSystemAndroid((byte) 0x02);

        private byte value;

        PedoVFBindSystem(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Byte 1 gives iOS and 2 gives Android. Any other byte, 0 included, falls to the default
         * and also gives iOS, so each constant still round-trips through getValue.
         */
        public static PedoVFBindSystem systemOf(byte value) {
            switch (value) {
                case 1:
                    return PedoVFBindSystemIOS;
                case 2:
                    return PedoVFBindSystemAndroid;
                default:
                    return PedoVFBindSystemIOS;
            }
        }
    }
}

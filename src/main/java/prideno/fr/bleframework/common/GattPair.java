/*
 * Pairs a service UUID string with a characteristic UUID string, both fixed at construction.
 */
package prideno.fr.bleframework.common;

public class GattPair {
    private String serviceUUIDString;
    private String characteristicUUIDString;

    /**
     * Neither argument is checked, so either may be null or malformed.
     */
    public GattPair(String service, String characteristic){
        serviceUUIDString = service;
        characteristicUUIDString = characteristic;
    }

    public String getServiceUUIDString() {
        return serviceUUIDString;
    }

    public String getCharacteristicUUIDString() {
        return characteristicUUIDString;
    }
}

/*
 * Declares an empty class with no fields or methods.
 */
package prideno.fr.bleframework.data.ecg;

public class ECGDeviceInfoData {}

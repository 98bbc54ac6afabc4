// Stand-in for the CalroVia BLE SDK's WeightData_A3 (com.calrovia.ble, not in the tree, served by
// no registry): one weighing as the stand-in manager decodes it from the scale.
package com.calrovia.ble.bean;

public class WeightData_A3 {

    private String deviceId;
    private double weight;
    private double bodyFatRatio;
    private double bmi;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Weight in kilograms. */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /** Body fat in percent; 0 when the scale did not send it. */
    public double getBodyFatRatio() {
        return bodyFatRatio;
    }

    public void setBodyFatRatio(double bodyFatRatio) {
        this.bodyFatRatio = bodyFatRatio;
    }

    /** Body mass index in kg/m2; 0 when the scale did not send it. */
    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    @Override
    public String toString() {
        return "WeightData_A3{" + deviceId + ", " + weight + " kg, fat " + bodyFatRatio + " %, bmi " + bmi + "}";
    }
}

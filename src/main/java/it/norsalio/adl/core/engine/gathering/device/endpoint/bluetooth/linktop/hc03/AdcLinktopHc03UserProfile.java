package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import com.zendatro.infs.IUserProfile;

/**
 * The user data the HC-03 ECG analysis is given: gender 0 is female and 1 male, age in years,
 * height in centimetres, weight in kilograms.
 */
class AdcLinktopHc03UserProfile implements IUserProfile {

  final String userId;
  final int gender;
  final int age;
  final int height;
  final int weight;

  /**
   * Values are fixed at construction; changed user data needs a new instance.
   */
  AdcLinktopHc03UserProfile(String userId, int gender, int age, int height, int weight) {
    this.userId = userId;
    this.gender = gender;
    this.age = age;
    this.height = height;
    this.weight = weight;
  }
}

/*
 * Builds command byte arrays: each builder copies one of the four-byte prefix constants into the
 * start of a newly allocated array and writes its payload from index 4 on. The profile and record
 * builders read a HashMap whose "MAC" entry is a colon-separated hex string, written in reverse
 * segment order to indexes 4-9, and whose "PROFILE" entry supplies one-byte fields from a
 * ScaleV2ProfileData. setSN instead spreads a date and a device number as one decimal digit per
 * byte. All methods are static and share no state beyond the constant prefixes.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;

public class ScaleV2Command {

  /**
   * Most prefixes begin with one of these two values; the serial-number, firmware and system-time
   * prefixes begin with 0x06 or 0x07 instead.
   */
  public static final byte S_TO_A = 0x08;
  public static final byte A_TO_S = 0x09;

  /**
   * Every prefix is four bytes, and each builder writes its payload starting at index 4. Several
   * prefixes end in the same byte and differ only earlier (0xB1 ends MEASUREMENT_P_PREFIX,
   * MEASUREMENT_P_ACK_PREFIX and GET_SN_PREFIX), so telling them apart takes all four bytes.
   */
  public static final byte[] BIND_PROFILE_PREFIX = new byte[] {A_TO_S, (byte) 0x0E, (byte) 0x07, (byte) 0xA0};
  public static final byte[] DELETE_PROFILE_PREFIX = new byte[] {A_TO_S, (byte) 0x0B, (byte) 0x07, (byte) 0xA1};
  public static final byte[] UPDATE_PROFILE_PREFIX = new byte[] {A_TO_S, (byte) 0x0E, (byte) 0x07, (byte) 0xA2};
  public static final byte[] GET_PROFILES_PREFIX = new byte[] {A_TO_S, (byte) 0x0A, (byte) 0x07, (byte) 0xA3};
  public static final byte[] GET_PROFILES_ACK_PREFIX = new byte[] {A_TO_S, (byte) 0x05, (byte) 0x07, (byte) 0xB3};
  public static final byte[] CHOOSE_PROFILE_PREFIX = new byte[] {A_TO_S, (byte) 0x0F, (byte) 0x07, (byte) 0xA5};

  public static final byte[] MEASUREMENT_P_PREFIX = new byte[] {S_TO_A, (byte) 0x11, (byte) 0x07, (byte) 0xB1};
  public static final byte[] MEASUREMENT_P_ACK_PREFIX = new byte[] {A_TO_S, (byte) 0x05, (byte) 0x07, (byte) 0xB1};

  public static final byte[] GET_MEASUREMENT_RECORD_PREFIX = new byte[] {A_TO_S, (byte) 0x0B, (byte) 0x07, (byte) 0xA6};
  public static final byte[] GET_MEASUREMENT_RECORD_ACK_PREFIX = new byte[] {A_TO_S, (byte) 0x06, (byte) 0x07, (byte) 0xB6};
  public static final byte[] DELETE_MEASUREMENT_RECORD_PREFIX = new byte[] {A_TO_S, (byte) 0x0B, (byte) 0x07, (byte) 0xA7};

  public static final byte[] RESET_PREFIX = new byte[] {A_TO_S, (byte) 0x04, (byte) 0x07, (byte) 0xAF};
  public static final byte[] GET_FIRMWARE_VERSION = new byte[] {(byte) 0x07, (byte) 0x04, (byte) 0x07, (byte) 0xA0};
  public static final byte[] GET_SYSTEM_TIME = new byte[] {(byte) 0x06, (byte) 0x04, (byte) 0x07, (byte) 0xA1};
  public static final byte[] MEASUREMENT_PREFIX = new byte[] {S_TO_A, (byte) 0x07, (byte) 0x07, (byte) 0xB0};

  public static final byte[] GET_SN_PREFIX = new byte[] {(byte) 0x07, (byte) 0x04, (byte) 0x07, (byte) 0xB1};
  public static final byte[] GET_SN_ACK_PREFIX = new byte[] {(byte) 0x06, (byte) 0x11, (byte) 0x07, (byte) 0xB0};
  public static final byte[] SET_SN_PREFIX = new byte[] {(byte) 0x07, (byte) 0x11, (byte) 0x07, (byte) 0xB0};
  public static final byte[] SET_SN_ACK_PREFIX = new byte[] {(byte) 0x06, (byte) 0x05, (byte) 0x07, (byte) 0xB0};

  public static byte[] resetCommand() {
    return null;
  }

  public static byte[] getFirmwareVersionCommand() {
    return null;
  }

  public static byte[] getSN() {
    // Copies the prefix into a new array so a caller can modify the result without altering the
    // shared GET_SN_PREFIX; this command has no payload.
    byte[] command = new byte[GET_SN_PREFIX.length];
    System.arraycopy(GET_SN_PREFIX, 0, command, 0, GET_SN_PREFIX.length);
    return command;
  }

  /**
   * Lays out 17 bytes, most significant digit first: four year digits at indexes 4-7, two month
   * digits at 8-9, two day digits at 10-11 and five device-number digits at 12-16.
   */
  public static byte[] setSN(SerialNumber number) {
    int year = number.getYear();
    int month = number.getMonth();
    int day = number.getDay();
    int devNumber = number.getDeviceNumber();

    byte[] command = new byte[SET_SN_PREFIX.length + 13];
    System.arraycopy(SET_SN_PREFIX, 0, command, 0, SET_SN_PREFIX.length);

    // Each byte is (value / 10^k) % 10, so digits above the field width are dropped: a device
    // number of 123456 gives 2, 3, 4, 5, 6 and 42 gives 0, 0, 0, 4, 2. A negative value yields
    // negative remainders, so -3 is sent as 0xFD.
    command[4] = (byte)(((year / 1000) % 10) & 0xFF);
    command[5] = (byte)(((year / 100) % 10) & 0xFF);
    command[6] = (byte)(((year / 10) % 10) & 0xFF);
    command[7] = (byte)((year % 10) & 0xFF);
    command[8] = (byte)(((month / 10) % 10) & 0xFF);
    command[9] = (byte)((month % 10) & 0xFF);
    command[10] = (byte)(((day / 10) % 10) & 0xFF);
    command[11] = (byte)((day % 10) & 0xFF);
    command[12] = (byte)(((devNumber / 10000) % 10) & 0xFF);
    command[13] = (byte)(((devNumber / 1000) % 10) & 0xFF);
    command[14] = (byte)(((devNumber / 100) % 10) & 0xFF);
    command[15] = (byte)(((devNumber / 10) % 10) & 0xFF);
    command[16] = (byte)((devNumber % 10) & 0xFF);
    return command;
  }

  /**
   * Builds a 14-byte command from the "MAC" and "PROFILE" map entries; a missing entry fails with
   * NullPointerException and a value of another type with ClassCastException.
   */
  public static byte[] bindProfileCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    // At least six segments are needed; fewer throw ArrayIndexOutOfBoundsException at the reads
    // below, and a segment that is not hex throws NumberFormatException.
    String[] macAddressSegment = mac.split(":");
    ScaleV2ProfileData profileData = (ScaleV2ProfileData) parameter.get("PROFILE");
    byte[] command = new byte[BIND_PROFILE_PREFIX.length + 10];
    System.arraycopy(BIND_PROFILE_PREFIX, 0, command, 0, BIND_PROFILE_PREFIX.length);

    // Segments are written in reverse: the last goes to index 4 and the first to index 9. Each
    // parses to 0-255 and the byte cast wraps the upper half, so "FF" is stored as -1, still 0xFF
    // on the wire.
    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    // Index 10 is the constant 0x01 here, where the delete, update, choose and record commands put
    // the profile identifier.
    command[10] = 0x01;
    // Only the low 8 bits of each profile field are sent, so a height of 300 becomes 300 - 256 =
    // 44.
    command[11] = (byte) (profileData.getHeight() & 0xFF);
    command[12] = (byte) (profileData.getAge() & 0xFF);
    command[13] = (byte) (profileData.getGender() & 0xFF);
    return command;
  }

  /**
   * Same reversed-MAC layout as the bind command followed by the profile identifier alone, 11
   * bytes; only getIdentifier is read from the profile.
   */
  public static byte[] deleteProfileCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    String[] macAddressSegment = mac.split(":");
    ScaleV2ProfileData profileData = (ScaleV2ProfileData) parameter.get("PROFILE");
    byte[] command = new byte[DELETE_PROFILE_PREFIX.length + 7];
    System.arraycopy(DELETE_PROFILE_PREFIX, 0, command, 0, DELETE_PROFILE_PREFIX.length);

    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    command[10] = (byte) (profileData.getIdentifier() & 0xFF);
    return command;
  }


  /**
   * Same 14-byte layout as the bind command except that index 10 carries the profile identifier
   * rather than 0x01.
   */
  public static byte[] updateProfileCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    String[] macAddressSegment = mac.split(":");
    ScaleV2ProfileData profileData = (ScaleV2ProfileData) parameter.get("PROFILE");
    byte[] command = new byte[UPDATE_PROFILE_PREFIX.length + 10];
    System.arraycopy(UPDATE_PROFILE_PREFIX, 0, command, 0, UPDATE_PROFILE_PREFIX.length);

    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    command[10] = (byte) (profileData.getIdentifier() & 0xFF);
    command[11] = (byte) (profileData.getHeight() & 0xFF);
    command[12] = (byte) (profileData.getAge() & 0xFF);
    command[13] = (byte) (profileData.getGender() & 0xFF);
    return command;
  }


  /**
   * Reads only "MAC", so the map needs no "PROFILE" entry; the result is the prefix plus the six
   * reversed MAC bytes, 10 bytes.
   */
  public static byte[] getProfilesCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    String[] macAddressSegment = mac.split(":");
    byte[] command = new byte[GET_PROFILES_PREFIX.length + 6];
    System.arraycopy(GET_PROFILES_PREFIX, 0, command, 0, GET_PROFILES_PREFIX.length);

    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    return command;
  }


  /**
   * Uses the update layout (reversed MAC, identifier, height, age, gender) plus one unit byte at
   * index 14, for 15 bytes.
   */
  public static byte[] chooseProfileCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    String[] macAddressSegment = mac.split(":");
    // Casting Object to int unboxes through Integer, so "UNIT" must be present and hold an
    // Integer: absent gives NullPointerException, any other type ClassCastException.
    int unit = (int) parameter.get("UNIT");
    ScaleV2ProfileData profileData = (ScaleV2ProfileData) parameter.get("PROFILE");
    byte[] command = new byte[CHOOSE_PROFILE_PREFIX.length + 11];
    System.arraycopy(CHOOSE_PROFILE_PREFIX, 0, command, 0, CHOOSE_PROFILE_PREFIX.length);

    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    command[10] = (byte) (profileData.getIdentifier() & 0xFF);
    command[11] = (byte) (profileData.getHeight() & 0xFF);
    command[12] = (byte) (profileData.getAge() & 0xFF);
    command[13] = (byte) (profileData.getGender() & 0xFF);
    command[14] = (byte) (unit & 0xFF);
    return command;
  }


  /**
   * Same 11-byte layout as the delete-profile command, reversed MAC then profile identifier,
   * behind its own prefix.
   */
  public static byte[] getMeasurementRecordCommandWithParameter(HashMap<String, Object> parameter) {
    String mac = (String) parameter.get("MAC");
    String[] macAddressSegment = mac.split(":");
    ScaleV2ProfileData profileData = (ScaleV2ProfileData) parameter.get("PROFILE");
    byte[] command = new byte[GET_MEASUREMENT_RECORD_PREFIX.length + 7];
    System.arraycopy(GET_MEASUREMENT_RECORD_PREFIX, 0, command, 0, GET_MEASUREMENT_RECORD_PREFIX.length);

    byte macAddressOne = (byte) Integer.valueOf(macAddressSegment[5], 16).intValue();
    byte macAddressTwo = (byte) Integer.valueOf(macAddressSegment[4], 16).intValue();
    byte macAddressThree = (byte) Integer.valueOf(macAddressSegment[3], 16).intValue();
    byte macAddressFour = (byte) Integer.valueOf(macAddressSegment[2], 16).intValue();
    byte macAddressFive = (byte) Integer.valueOf(macAddressSegment[1], 16).intValue();
    byte macAddressSix = (byte) Integer.valueOf(macAddressSegment[0], 16).intValue();

    command[4] = macAddressOne;
    command[5] = macAddressTwo;
    command[6] = macAddressThree;
    command[7] = macAddressFour;
    command[8] = macAddressFive;
    command[9] = macAddressSix;
    command[10] = (byte) (profileData.getIdentifier() & 0xFF);
    return command;
  }

  public static byte[] deleteMeasurementRecordCommandWithParameter(HashMap<String, Object> parameter) {
    return null;
  }
}

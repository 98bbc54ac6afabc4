/*
 * Carries one push to a device: the target MAC, the raw bytes, the packet type, a list of values,
 * a phone-state message and an AncsDataObj, each filled in through setters and read through
 * getters. No field is checked or copied here, so callers share the arrays and lists they pass in.
 */
package com.calrovia.ble.push.message;

import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.ancs.AncsDataObj;

import java.util.Arrays;
import java.util.List;

public class BasePushMessage {

	private String pushMacAddress;
	private byte[] pushData;
	private PacketProfile pushType;
	
	/**
	 * A raw list; the element type is not fixed by this class.
	 */
	private List pushValues;
	private PhoneStateMessage phoneStateMessage;
	private AncsDataObj ancsDataObj;

	
	/**
	 * @return the ancsDataObj
	 */
	public AncsDataObj getAncsDataObj() {
		return ancsDataObj;
	}
	public void setPhoneStateMessage(PhoneStateMessage phoneStateMessage) {
		this.phoneStateMessage = phoneStateMessage;
	}
	public void setPushType(PacketProfile pushType) {
		this.pushType = pushType;
	}
	public void setAncsDataObj(AncsDataObj ancsDataObj) {
		this.ancsDataObj = ancsDataObj;
	}
	public void setPushMacAddress(String pushMacAddress) {
		this.pushMacAddress = pushMacAddress;
	}
	public void setPushValues(List pushValues) {
		this.pushValues = pushValues;
	}
	public void setPushData(byte[] pushData) {
		this.pushData = pushData;
	}
	/**
	 * @return the phoneStateMessage
	 */
	public PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}
	public List getPushValues() {
		return pushValues;
	}
	
	public byte[] getPushData() {
		return pushData;
	}
	public PacketProfile getPushType() {
		return pushType;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Arrays.toString prints the byte contents rather than the array's identity, and a null
		// array prints as "null".
		return "BasePushMessage [pushMacAddress=" + pushMacAddress
				+ ", pushData=" + Arrays.toString(pushData) + ", pushType="
				+ pushType + ", pushValues=" + pushValues
				+ ", phoneStateMessage=" + phoneStateMessage + ", ancsDataObj="
				+ ancsDataObj + "]";
	}
	
	
}

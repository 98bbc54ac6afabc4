/*
 * Decodes raw notification bytes from a paired health device into measurement objects and passes
 * each one to a ParseListener. The decoder is chosen by the device type string and, for weight and
 * fat scales, by the characteristic UUID and the protocol type. Every result is stamped with
 * identifiers from the LsDeviceInfo before notifyResult hands it on. Weight records that announce
 * an extra body-composition notification are kept in lastA2 or lastA3 until that notification
 * arrives, so the base measurement must be parsed before its append data. Only the LsDeviceInfo
 * constructor sets the device and the listener that parsing depends on.
 */
package com.calrovia.ble.parser;

import android.text.TextUtils;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.common.log.DebugLogger;
import com.calrovia.ble.common.log.model.LogMessageType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.util.DataDecoder;

import java.util.UUID;

/**
 * 采集到的数据解析
 **/
public class DataParser extends BaseParser {

	private ParseListener listener;
	private LsDeviceInfo deviceInfo;
	/**
	 * Latest base A2 record; the A2 append branches merge their data with it, and each new base
	 * notification replaces it, including with null when decoding yields nothing.
	 */
	private WeightData_A2 lastA2 = null;
	/**
	 * Latest base A3 record; an A3 append notification is dropped when this is still null.
	 */
	private WeightData_A3 lastA3 = null;
	
	public DataParser(String macAddress,ParseListener listener) {
	}

	public DataParser(LsDeviceInfo device,ParseListener listener) {
		this.deviceInfo = device;
		this.listener = listener;
		lastA2 = null;
		lastA3 = null;
	}

	/**
	 * Returns null when no device is set, so log entries and callbacks then carry a null MAC.
	 */
	private String getDeviceMac(){
		if(this.deviceInfo==null)
			return null;
		else
			return this.deviceInfo.getMacAddress();
	}
	
	/**
	 * Central exit for decoded results: a null result or a missing listener only produces a
	 * warning log, so the callback never receives null data.
	 */
	private void notifyResult(Object data) {
	    if(data==null){
	        printLogMessage(getGeneralLogInfo(getDeviceMac(),"failed to call back parse result,is null...",LogMessageType.Warning_Message,null,true));
	    }else if(this.listener==null){
	        printLogMessage(getGeneralLogInfo(getDeviceMac(),"failed to call back parse result,no listener...",LogMessageType.Warning_Message,null,true));
	    }else{
	        this.listener.onResult(getDeviceMac(), data);
	    }
	}
	
	
	/**
	 * Entry point for each notification; the character UUID only matters for device types "01" and
	 * "02", and a device type matching no branch returns without a callback or a log.
	 */
	public void parseData(byte[] data, UUID character) {
		if (data == null) {
		   printLogMessage(getGeneralLogInfo(getDeviceMac(),"failed to parse device data,is null", LogMessageType.Warning_Message, null,true));
			return;
		}
		// Device type drives every branch below, so a missing or empty type stops parsing before
		// any decoder runs.
		if (this.deviceInfo==null || TextUtils.isEmpty(this.deviceInfo.getDeviceType())){
		    printLogMessage(getGeneralLogInfo(getDeviceMac(),"failed to parse device data,no device...."+this.deviceInfo, LogMessageType.Warning_Message, null,true));
            return;
		}

		String deviceType = this.deviceInfo.getDeviceType();
		if (deviceType.equals("04")) {
			// 计步器
			PedometerData result = DataDecoder.decodePedometerData(data);
			result.setDeviceSn(this.deviceInfo.getDeviceSn());
			result.setBroadcastId(this.deviceInfo.getBroadcastID());
			result.setDeviceId(this.deviceInfo.getDeviceId());
			notifyResult(result);
		}else if (deviceType.equals("03")) {
			// 身高尺
			HeightData result = DataDecoder.decodeHeightData(data);
			result.setDeviceSn(this.deviceInfo.getDeviceSn());
			result.setBroadcastId(this.deviceInfo.getBroadcastID());
            result.setDeviceId(this.deviceInfo.getDeviceId());
			notifyResult(result);
		} else if (deviceType.equals("01")) {
			// 体重秤
			if (BleUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(character)) {
				// 普通体重数据
				this.lastA2 = DataDecoder.decodeWeightDataA2(data);
				// A record flagged as having an append measurement is not sent here; it waits in
				// lastA2 for the append characteristic, and a null decode sends nothing.
				if(this.lastA2!=null && !this.lastA2.isHasAppendMeasurement()){
					DebugLogger.log(this,"Weight(A2) measure data-no fat data",3);
					this.lastA2.setDeviceSn(this.deviceInfo.getDeviceSn());
					this.lastA2.setBroadcastId(this.deviceInfo.getBroadcastID());
				    this.lastA2.setDeviceId(this.deviceInfo.getDeviceId());
					notifyResult(this.lastA2);
				}
			} else if (BleUuids.WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID.equals(character)) {
				DebugLogger.log(this,"Weight(A2) measure data-has fat data",3);
				// Combines the append bytes with the base record stored by the previous
				// measurement notification, then delivers the merged A2 record.
				WeightData_A2 result = DataDecoder.decodeAppendDataA2(this.lastA2, data);
				result.setDeviceSn(this.deviceInfo.getDeviceSn());
				result.setBroadcastId(this.deviceInfo.getBroadcastID());
                result.setDeviceId(this.deviceInfo.getDeviceId());
				notifyResult(result);
			}

		} else if (deviceType.equals("02")) {
			// 脂肪称
			if (ProtocolType.GENERIC_FAT.toString().equalsIgnoreCase(this.deviceInfo.getProtocolType())) {
				// 脂肪秤
				if (BleUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(character)) {
					// Generic fat protocol sends everything in one notification, so the decoded
					// record is stored and delivered at once with no append step.
					DebugLogger.log(this,"Fat(Generic_fat) measure data...",3);
				    this.lastA2 = DataDecoder.decodeGenericFatData(data);
					this.lastA2.setDeviceSn(this.deviceInfo.getDeviceSn());
					this.lastA2.setBroadcastId(this.deviceInfo.getBroadcastID());
                    this.lastA2.setDeviceId(this.deviceInfo.getDeviceId());
					notifyResult(this.lastA2);
				}
			}else if (ProtocolType.A3.toString().equalsIgnoreCase(this.deviceInfo.getProtocolType()) || ProtocolType.A3_1.toString().equalsIgnoreCase(this.deviceInfo.getProtocolType())) {
				//有阻抗的普通体重称
				if (BleUuids.WEIGHT_SCALE_MEASUREMENT_UUID.equals(character)) {
					//0x8A24
				    lastA3 = DataDecoder.decodeWeightDataA3(data);
				    if(lastA3!=null){
				    	lastA3.setDeviceSn(this.deviceInfo.getDeviceSn());
						lastA3.setBroadcastId(this.deviceInfo.getBroadcastID());
                        lastA3.setDeviceId(this.deviceInfo.getDeviceId());
						DebugLogger.log(this,"Weight(A3) measure data-has append measurement ?"+lastA3.isAppendMeasurement()+";impedance="+lastA3.getImpedance(),1);
						double impedance = lastA3.getImpedance();
						boolean hasAppendMeasurement = lastA3.isAppendMeasurement();
						// Held back only when both conditions hold: impedance 520 with the append
						// flag set waits for the append data, while impedance 0 is delivered here
						// even if the flag is set.
						if(impedance > 0 && hasAppendMeasurement) {
							DebugLogger.log(this,"has append measure data,wait for 0x8a22",1);
						} else {
							DebugLogger.log(this,"no append measure data,return measure data from 0x8a24",1);
							notifyResult(lastA3);
						}
				    }
					
				} else if (BleUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID.equals(character)) {
					//0x8A22
					if(lastA3==null){
						// Append data cannot be merged without a base record, so it is dropped
						// with a warning.
						printLogMessage(getGeneralLogInfo(getDeviceMac(),"failed to parse append data,no base measure data",LogMessageType.Warning_Message,null,true));
						return;
					}
					DebugLogger.log(this,"Weight(A3) measure data-has fat data ?"+lastA3.isAppendMeasurement()+";",3);
					WeightData_A3 result = DataDecoder.decodeAppendDataA3(lastA3, data);
					result.setDeviceSn(this.deviceInfo.getDeviceSn());
					result.setBroadcastId(this.deviceInfo.getBroadcastID());
                    result.setDeviceId(this.deviceInfo.getDeviceId());
					DebugLogger.log(this,"return measure data from 0x8a22",1);
					// The test reads the stored base record rather than the merged result, so the
					// merged data is delivered only when lastA3 has the append flag and a body fat
					// ratio above zero; otherwise a warning is logged instead.
					if(lastA3.isAppendMeasurement() && lastA3.getBodyFatRatio()>0)
						notifyResult(result);
					else
					    printLogMessage(getGeneralLogInfo(this.deviceInfo.getMacAddress(),"no permission to callback the same weight data >>"+result.getWeight()+"; utc="+result.getUtc(),LogMessageType.Warning_Message,null,true));
				}else if (BleUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(character)) {
				    // Some A3 and A3_1 devices notify on the A2 measurement characteristic; the A2
				    // record is converted into a WeightData_A3 so listeners see one type for this
				    // protocol.
				    this.lastA2 = DataDecoder.decodeWeightDataA2(data);
					if(this.lastA2!=null && !this.lastA2.isHasAppendMeasurement()){
						DebugLogger.log(this,"Weight(A3) measure data-no fat data",3);
						WeightData_A3 result = new WeightData_A3();
						result.setDate(this.lastA2.getDate());
						result.setWeight(this.lastA2.getWeight());
						// Resistance_2 of the A2 record becomes the A3 impedance, and both
						// statuses are mapped through the A3 object's own status conversion
						// methods.
						result.setImpedance(this.lastA2.getResistance_2());
						result.setUserId(this.lastA2.getUserNo());
						result.setImpedanceStatus(result.getImpedanceStatus(this.lastA2.getImpedanceStatus()));
						result.setWeightStatus(result.getWeightStatus(this.lastA2.getWeightStatus()));
						result.setDeviceSn(this.deviceInfo.getDeviceSn());
						result.setBroadcastId(this.deviceInfo.getBroadcastID());
                        result.setDeviceId(this.deviceInfo.getDeviceId());
						notifyResult(result);
					}
				} else if (BleUuids.WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID.equals(character)) {
					DebugLogger.log(this,"Weight(A2) measure data-has fat data",3);
					// Append data for A3-protocol devices on the A2 characteristic: the merged
					// record supplies the body-composition values below.
					WeightData_A2 measureData = DataDecoder.decodeAppendDataA2(this.lastA2, data);
					//转换成WeightData_A3数据;
					WeightData_A3 result = new WeightData_A3();
					// Base fields are copied only when a base A2 record exists; otherwise the
					// result carries only the body-composition values.
					if(this.lastA2!=null){
						result.setDate(this.lastA2.getDate());
						result.setWeight(this.lastA2.getWeight());
						result.setImpedance(this.lastA2.getResistance_2());
						result.setUserId(this.lastA2.getUserNo());
						result.setImpedanceStatus(result.getImpedanceStatus(this.lastA2.getImpedanceStatus()));
						result.setWeightStatus(result.getWeightStatus(this.lastA2.getWeightStatus()));
					}
					result.setBasalMetabolism(measureData.getBasalMetabolism());
					result.setBodyFatRatio(measureData.getBodyFatRatio());
					result.setBodyWaterRatio(measureData.getBodyWaterRatio());
					result.setBoneDensity(measureData.getBoneDensity());
					result.setMuscleMassRatio(measureData.getMuscleMassRatio());
					result.setDeviceSn(this.deviceInfo.getDeviceSn());
					result.setBroadcastId(this.deviceInfo.getBroadcastID());
                    result.setDeviceId(this.deviceInfo.getDeviceId());
					notifyResult(result);
				}
			}
		} else if (deviceType.equals("08")) {
			// 血压计
			BloodPressureData result = DataDecoder.decodeBloodPressureData(data);
			result.setDeviceSn(this.deviceInfo.getDeviceSn());
			result.setBroadcastId(this.deviceInfo.getBroadcastID());
            result.setDeviceId(this.deviceInfo.getDeviceId());
			notifyResult(result);
		}  else if(deviceType.equals("09")) {
			// Kitchen scale results receive the device ID and serial but no broadcast ID.
			KitchenScaleData result = DataDecoder.decodeKitchenScaleData(data);
			result.setDeviceId(this.deviceInfo.getDeviceId());
			result.setDeviceSn(this.deviceInfo.getDeviceSn());
			notifyResult(result);
		}
	}

	@Override
	public void handleCharacteristicData(UUID uuid, byte[] source, String uuid_cha) {

	}
}

/*
 * Encodes repeat rules as the 0xA9 command: a fixed 11-byte block for expiration, weekdays, repeat
 * type and value, followed by type-specific data from getRepeatDataBytes. Setters fill fields in
 * any order and toBytes reads them all at once, so the output reflects the values at that moment.
 */
package com.calrovia.ble.bean.kchiing;

import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.util.DataConverter;

import java.util.List;

public class KRepeatSetting {

	private KRepeatType repeatType;

	private int value;

	private List<Long> multiRemindTimes;

	private List weekDays;

	private long startTime;

	private long endsTime;

	private long expirationDate;

	public KRepeatSetting(KRepeatType repeatType, int value) {
		this.repeatType = repeatType;
		this.value = value;
	}
	
	/**
	 * Numbers writes each remind time back to back in four bytes per entry; Minutes writes start
	 * then end time in 8 bytes, with four zero bytes for a value of 0 or less; any other case,
	 * including Numbers with no times, gives one zero byte.
	 */
	private byte[] getRepeatDataBytes() {
		if (KRepeatType.Numbers == this.repeatType && multiRemindTimes != null && multiRemindTimes.size() > 0) {
			byte[] cscontentData = new byte[multiRemindTimes.size() * 4];
			int i = 0;
			for (Long ts : multiRemindTimes) {
				byte[] hexBytes = DataConverter.hexToBytes(Long.toHexString(ts));
				System.arraycopy(hexBytes, 0, cscontentData, i, hexBytes.length);
				i = i + hexBytes.length;
			}
			return cscontentData;
		}
		if (KRepeatType.Minutes == this.repeatType) {
			byte[] cscontentData = new byte[8];
			int i = 0;
			if (this.startTime > 0) {
				byte[] hexBytes = DataConverter.hexToBytes(Long.toHexString(startTime));
				System.arraycopy(hexBytes, 0, cscontentData, i, hexBytes.length);
				i = i + hexBytes.length;
			} else {
				byte[] hexBytes = new byte[4];
				System.arraycopy(hexBytes, 0, cscontentData, i, hexBytes.length);
				i = i + hexBytes.length;
			}
			if (this.endsTime > 0) {
				byte[] hexBytes = DataConverter.hexToBytes(Long.toHexString(endsTime));
				System.arraycopy(hexBytes, 0, cscontentData, i, hexBytes.length);
			} else {
				byte[] hexBytes = new byte[4];
				System.arraycopy(hexBytes, 0, cscontentData, i, hexBytes.length);
			}
			return cscontentData;
		}
		return new byte[1];
	}

	public long getEndsTime() {
		return endsTime;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public List<Long> getMultiRemindTimes() {
		return multiRemindTimes;
	}

	public KRepeatType getRepeatType() {
		return repeatType;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getValue() {
		return value;
	}

	public List getWeekDays() {
		return weekDays;
	}
	
	/**
	 * ORs one bit per day, Monday 0x01 up to Sunday 0x40; e.g. Monday and Friday give 0x11,
	 * duplicates change nothing, and a null or empty list gives 0.
	 */
	public int getWeekDaysValue(List weekDays){
		int wcon = 0x00;
		if(weekDays != null && weekDays.size() >0){
			for(WeekDay wd :(List<WeekDay>) weekDays){
				switch(wd){
				case MONDAY:
					wcon= wcon |0x01;
				break;
				case TUESDAY:
					wcon = wcon |0x02;
				break;
				case WEDNESDAY:
					wcon = wcon |0x04;
				break;
				case THURSDAY:
					wcon  = wcon |0x08;
				break;
				case FRIDAY:
					wcon = wcon | 0x10;
				break;
				case SATURDAY:
				    wcon = wcon | 0x20;
					break;
				case SUNDAY:
					wcon = wcon | 0x40;
					break;
				}
			}
		}
		return wcon;
	}

	public void setEndsTime(long endsTime) {
		this.endsTime = endsTime;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setMultiRemindTimes(List<Long> multiRemindTimes) {
		this.multiRemindTimes = multiRemindTimes;
	}

	public void setRepeatType(KRepeatType repeatType) {
		this.repeatType = repeatType;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setWeekDays(List weekDays) {
		this.weekDays = weekDays;
	}
	
	/**
	 * Layout: tag 0xA9, length, four expiration bytes (zero when not positive), weekday mask,
	 * repeat type code, three value bytes, then the repeat data.
	 */
	public byte[] toBytes(){
		int keyLength = 11;
		byte[] datas = new byte[keyLength];
		//CMD
		datas[0]=(byte) KReminder.CMD_REPEAT_MODE;
		datas[1]=(byte)0x00;
		int ids = 2;
		byte[] dates;
		if(expirationDate<=0){
			dates = new byte[4];
			System.arraycopy(dates, 0, datas, ids, dates.length);
			ids = ids +dates.length;
		}else{
		dates = DataConverter.hexToBytes(Long.toHexString(expirationDate));
		System.arraycopy(dates, 0, datas, ids, dates.length);
		ids = ids +dates.length; 
		}

		datas[ids] = (byte) getWeekDaysValue(weekDays);
		ids=ids+1;
		datas[ids]= (byte) repeatType.getRepeatType();
		ids=ids+1;
		// None sends zeros in place of the value.
		if(KRepeatType.None == repeatType){
		  byte[] valueByte = new byte[3];
          System.arraycopy(valueByte, 0, datas, ids, valueByte.length);
		}else{
		  byte[] valueByte = DataConverter.intToBytes(value);
          // Takes three bytes from index 1 of the converted int, dropping its first byte.
          System.arraycopy(valueByte, 1, datas, ids, 3);
		}
		byte[] rdatas =this.getRepeatDataBytes();
		if(rdatas != null && rdatas.length > 0){
			byte[] startsByte = new byte[keyLength+ rdatas.length];
			System.arraycopy(datas, 0, startsByte, 0, keyLength);
			System.arraycopy(rdatas, 0, startsByte, keyLength, rdatas.length);
			datas = startsByte;
			// Length counts everything after the tag and length bytes; e.g. type None adds one
			// zero byte, 12 bytes in all, length 10; Minutes adds 8, giving 19 and length 17.
			datas[1]= (byte) (datas.length-2);
		}else{
			datas[1]= (byte) 0x09;
		}
		return datas;
	}

	@Override
	public String toString() {
		return "KRepeatSetting [repeatType=" + repeatType + ", value=" + value + ", multiRemindTimes=" + multiRemindTimes + ", weekDays=" + weekDays + ", startTime=" + startTime + ", endsTime="
				+ endsTime + ", expirationDate=" + expirationDate + "]";
	}

}

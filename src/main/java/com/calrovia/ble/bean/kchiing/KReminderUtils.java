/*
 * Groups a reminder's commands into device packets and splits long byte arrays into fixed-size
 * chunks for text commands.
 */
package com.calrovia.ble.bean.kchiing;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KReminderUtils {
	
	
	/**
	 * Fills a 105-byte body command by command; when the running total passes 105, the body is
	 * closed under a header with continuation flag 1 and the command opens the next body. E.g.
	 * commands of 60 and 50 bytes give a 60-byte packet flagged 1, then a 50-byte packet flagged
	 * 0, each after 4 header bytes.
	 */
	public static List formatKReminders(KReminder reminder){
		if(reminder == null || reminder.getReminderCommands() == null){
			return null;
		}
		int packageLength = 0;
		ByteBuffer body = ByteBuffer.allocate(KReminder.PACKET_MAX_SIZE);
		List datas = new ArrayList();
		Collections.sort(reminder.getReminderCommands(),Collections.reverseOrder());
		for(KReminderCommand ts:(List<KReminderCommand>)reminder.getReminderCommands()){
			byte[] ds = ts.getData();
			packageLength += ds.length;
			if(packageLength > KReminder.PACKET_MAX_SIZE){
				byte[] header = reminder.getPacketHeader(0x01);
				byte[] dc = Arrays.copyOf(body.array(), body.position());
				byte[] data = mergeBytes(header, dc);
				datas.add(data);
				packageLength = 0;
				body = ByteBuffer.allocate(KReminder.PACKET_MAX_SIZE);
				body.put(ds);
				packageLength =packageLength + ds.length;
				
			}else{
				body.put(ds);
			}
		}
		
		// The last body always gets a header with continuation flag 0.
		if(body != null){
			byte[] header = reminder.getPacketHeader(0);
			byte[] dc = Arrays.copyOf(body.array(), body.position());
			byte[] data = mergeBytes(header, dc);
			datas.add(data);
		}		
		return datas;
	}
	
	public static byte[] mergeBytes(byte[] arrByte1,byte[] arrByte2){
		if(arrByte1 == null || arrByte2 == null){
			return arrByte1;
		}
		byte[] merged = new byte[arrByte1.length + arrByte2.length];
		System.arraycopy(arrByte1, 0, merged, 0, arrByte1.length);
		System.arraycopy(arrByte2, 0, merged, arrByte1.length, arrByte2.length);
		return merged;
	}
	
	
	/**
	 * Null or empty input gives null, and input that fits is returned as the only element;
	 * otherwise full chunks then the remainder, never an empty trailing chunk.
	 */
	public static List splitData(byte[] datas,int limit){
		if(datas == null || datas.length <= 0){
			return null;
		}
		List list = new ArrayList();
		int length = datas.length;
		if(length > limit){
		int countLen =0; 
		for(countLen = 0; countLen < length - limit ;){
			byte [] byteData = new byte[limit];
			System.arraycopy(datas, countLen, byteData, 0, limit);
			list.add(byteData);
			countLen +=limit;
		}
		//截取最后一段字符
		int endLength = length-countLen;
		byte [] byteData = new byte[endLength];
		System.arraycopy(datas, countLen, byteData, 0, endLength);
		list.add(byteData);
		return list;
		}
		list.add(datas);
		return list;
	}
	
	
}

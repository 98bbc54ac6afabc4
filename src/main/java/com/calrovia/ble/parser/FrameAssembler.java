/*
 * Reassembles device messages that arrive as packets with a two-byte header (packet count in the
 * high nibble, packet index in the low nibble, then payload length) and hands each complete
 * message to a ParseListener. onDataReceived parses each packet with parseFrame and keeps it in
 * frames keyed by index. A packet with index 0 starts a new message, records it in lastFrame and
 * decides packageType. Once isComplete holds, joinPayload concatenates the hex payloads and
 * dispatch checks the trailing CRC and picks the callback. encode performs the reverse split for
 * outgoing bytes, and buildResponse builds a three-byte reply.
 */
package com.calrovia.ble.parser;

import com.calrovia.ble.protocol.frame.DataFrame;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.DataConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FrameAssembler extends BaseParser {
	
	private String deviceMac;
	/**
	 * Packets of the message being assembled, keyed by their Integer packet index; null until the
	 * first index-0 packet arrives.
	 */
	private Map frames;
	/**
	 * First packet of the current message; it receives the joined payload and is what gets
	 * dispatched.
	 */
	private DataFrame lastFrame;
	private ParseListener listener;
	/**
	 * Message kind decided from the first packet and used by dispatch for the whole message.
	 */
	private PackageType packageType;
	
	public FrameAssembler(String deviceMac,ParseListener listener) {
		this.deviceMac = deviceMac;
		this.listener = listener;
	}

	
	
	/**
	 * Reads indexes 0 to size-1 in order, so packets 0, 1 and 2 are joined in that order whatever
	 * order they arrived in; an index at or beyond the map size is never read, and spaces from the
	 * hex conversion are removed.
	 */
	private  String joinPayload(Map frames){
		StringBuffer content = new StringBuffer();
		for(int i=0;i<frames.size(); i++){
			DataFrame frame = (DataFrame)frames.get(i);
			if(frame != null) {
				content.append(frame.getPayload());
			}
		}
		return content.toString().replace(" ", "");
	}
	
	private boolean isComplete(DataFrame frame){
		// Complete when the number of distinct indexes stored equals the count in this packet's
		// header, e.g. header 0x30 gives 3 and completes once indexes 0, 1 and 2 are held, or at
		// once for a single packet.
		return frame!=null?(frame.getPacketCount()==this.frames.keySet().size()||isSinglePacket(frame)) : false;
	}
	
	private DataFrame parseFrame(byte[] data){
		DataFrame frame = null;
		byte[] buf;
		
		// Input of two bytes or fewer gives null and is ignored; e.g. header bytes 0x21 0x05 give
		// count 2, index 1 and a 5-byte payload.
		if(data.length>2){
			// header byte: packet count in the high nibble, packet index in the low nibble
			int packetType = (data[0] >> 4) & 0x0F;
			int packetIndex = (data[0] & 0x0F);
			int packetLength = data[1] & 0xff;
			String verifyBytes = "";
			String payload = "";
			int len = data.length;
			// When the declared length exceeds the bytes present, the frame is still built but
			// with empty payload and command.
			if ((2 + packetLength) <= len){
				// the first packet of a multi-packet message starts with the command
				if (packetIndex == 0 && packetType != 0 && len >= 4) {
					buf = new byte[2];  
					System.arraycopy(data, 2 , buf, 0, 2);
					verifyBytes = DataConverter.toHexString(buf);
				}
				buf = new byte[packetLength];               
				// Payload starts right after the header, so on a first packet it also contains the
				// two command bytes copied above.
				System.arraycopy(data, 2 , buf, 0, packetLength);
				payload = DataConverter.toHexString(buf);
			}
			
			frame = new DataFrame();
			frame.setPacketCount(packetType);
			frame.setPacketIndex(packetIndex);
			frame.setPacketLength(packetLength);
			frame.setPayload(payload);
			frame.setCommand(verifyBytes);
		}
		
		return frame;
	}
	
	
	
	/**
	 * Sends a copy of the frame, so trimming the checksum off the payload leaves lastFrame
	 * unchanged.
	 */
	private void dispatch(DataFrame dataFrame){
		if(listener != null) {
			DataFrame mesageFrame = new DataFrame();
			mesageFrame.setPayload(dataFrame.getPayload());
			mesageFrame.setVerifyData(dataFrame.getVerifyData());
			mesageFrame.setPacketLength(dataFrame.getPacketLength());
			mesageFrame.setPacketIndex(dataFrame.getPacketIndex());
			mesageFrame.setCommand(dataFrame.getCommand());
			
			
			mesageFrame.setReserved(dataFrame.getReserved());
			mesageFrame.setVerified(dataFrame.isVerified());
			mesageFrame.setPacketCount(dataFrame.getPacketCount());
			mesageFrame.setExtraInfo(dataFrame.getExtraInfo());
			// For a multi-packet message the last 8 hex characters (4 bytes) are split off and
			// compared with a CRC of the rest; a payload shorter than that is marked unverified,
			// and a single packet is marked verified without a check.
			if(mesageFrame.getPacketCount()>1) {            
				// the last 8 hex characters of a multi-packet payload are its checksum
				String payload = mesageFrame.getPayload();
				if(payload != null && payload.length() >= 8) {
					String verifyData = payload.substring(payload.length() - 8);
					payload = payload.substring(0, payload.length() - 8);
					mesageFrame.setVerifyData(verifyData);
					mesageFrame.setPayload(payload);
					mesageFrame.setVerified(DataConverter.checkCrc(verifyData, DataConverter.calculateCrc(mesageFrame.getPayload())));
				} else {
					mesageFrame.setVerified(false);
				}
				
			}else
				mesageFrame.setVerified(true);
			
			if(packageType==PackageType.LOGIN_REQUEST_PACKAGE) {
				listener.onLoginRequest(deviceMac, mesageFrame);
			}else if(packageType==PackageType.INIT_REQUEST_PACKAGE) {
				listener.onInitRequest(deviceMac, mesageFrame);
			} else if(packageType==PackageType.ACK_DATA_PACKAGE) {
				listener.onAck(deviceMac, mesageFrame);
			} else if(packageType==PackageType.SETTING_RESPONSE_DATA_PACKAGE) {
				listener.onSettingResponse(deviceMac, mesageFrame);
			} else if(packageType==PackageType.USER_INFO_DATA_PACKAGE) {
				listener.onUserInfo(deviceMac, mesageFrame);
			}else{
				listener.onPacket(deviceMac, mesageFrame);
			}
			
		}
	}
	
	private boolean isFirstPacket(DataFrame dataFrame) {
		return dataFrame.getPacketIndex()==0;
	}
	
	private boolean isSinglePacket(DataFrame dataFrame) {
		return dataFrame.getPacketCount()==0 && dataFrame.getPacketIndex()==0;
	}
	private boolean isLoginRequest(DataFrame dataFrame) {
		// Command value is converted to two bytes, hex-encoded and compared with the start of the
		// payload.
		String test = DataConverter.toHexString(DataConverter.shortToBytes((short)PacketProfile.DEVICE_A6_RECEIVER_AUTH.getCommndValue()));
		return dataFrame.getPayload().startsWith(test);
	}
	
	private boolean isInitRequest(DataFrame dataFrame) {
		String test = DataConverter.toHexString(DataConverter.shortToBytes((short)PacketProfile.DEVICE_A6_RECEIVER_INIT.getCommndValue()));
		return dataFrame.getPayload().startsWith(test);
	}
	
	private boolean isSettingResponse(DataFrame dataFrame) {
		String test = DataConverter.toHexString(DataConverter.shortToBytes((short)PacketProfile.DEVICE_A6_SETTING_CALLBACK.getCommndValue()));
		return dataFrame.getPayload().startsWith(test);
	}
	
	private boolean isUserInfo(DataFrame dataFrame) {
		//command strictly between 0x2000 and 0x2fff
		String commandValue = dataFrame.getCommand();
		// Single packets carry no command, so they never count as user info.
		if(commandValue == null || commandValue.length() == 0) {
			return false;
		}
		int command = Integer.parseInt(commandValue,16);
		// Bounds are 0x2000 and 0x2FFF, both excluded.
		return command>8192 && command <12287;
	}
	
	public void onDataReceived(UUID uuid,byte[] data) {
		if(data!=null) {
			DataFrame frame = parseFrame(data);
			if(frame==null) {
				return;
			}
			// Packets arriving before any first packet are dropped, because there is no message to
			// attach them to.
			if(!isFirstPacket(frame) && this.frames==null) {
				return;
			}
			if(isFirstPacket(frame)) {
				if(this.frames!=null && this.frames.size()>0) {
					// A new first packet arriving while packets are still held passes those
					// leftover frames to onResults before the map is replaced.
					this.listener.onResults(deviceMac,this.frames.values());
				}
				lastFrame = frame;
				frames = new HashMap();
				// Order matters: a single packet whose payload starts with the login or init
				// command is classed as that request, not as an ACK.
				if(isLoginRequest(frame)) {
					packageType = PackageType.LOGIN_REQUEST_PACKAGE;
				} else if(isInitRequest(lastFrame)) {
					packageType = PackageType.INIT_REQUEST_PACKAGE;
				} else if(isSinglePacket(frame)) {
					packageType = PackageType.ACK_DATA_PACKAGE;
				} else if(isSettingResponse(frame)) {
					packageType = PackageType.SETTING_RESPONSE_DATA_PACKAGE;
				} else if(isUserInfo(frame)) {
					packageType = PackageType.USER_INFO_DATA_PACKAGE;
				} else {
					packageType = PackageType.MEASURE_DATA_PACKAGE;
				}
			}
			frames.put(frame.getPacketIndex(), frame);
			if(isComplete(frame)) {
				//merge the payloads of all received frames into the first frame
				String contentData = joinPayload(frames);
				lastFrame.setPayload(contentData);
				dispatch(lastFrame);
				//here ,we must remove the received frames
				frames.clear();
			}
		}
	}

	public byte[] encode(byte[] source) {
		StringBuffer input = new StringBuffer(DataConverter.toHexString(source));
		String crcBytes = DataConverter.calculateCrc(input.toString());
		// CRC is appended only when the hex text exceeds 36 characters, i.e. the data needs more
		// than one 18-byte packet.
		if(input.length()>36){
			input.append(crcBytes);
		}
		
		int packageCount = (input.length()/36) + ((input.length()%36)>0? 1 : 0);
		
		for (int i = 0; i < packageCount; i++) {
			// A header is inserted every 40 hex characters, because each earlier chunk now holds
			// 36 data characters plus its 4-character header.
			int packageStartIndex = (i * 20 * 2);
			// header: packet count in the high nibble, packet index in the low nibble, then the payload length
			byte[] headerBuffer = new byte[]{
					(byte) ((0xff & (packageCount << 4)) | (0xff & i)),
					(byte) (Math.min((input.length() - packageStartIndex), 36) / 2)
			};
			// Example: 20 source bytes give 40 hex characters plus an 8-character CRC, 48 in all,
			// so 2 packets with headers 0x20 0x12 and 0x21 0x06; the count has to fit in one
			// nibble, so only up to 15 packets can be encoded correctly.
			input.insert((i*20*2),  DataConverter.toHexString(headerBuffer));
		}
	
		return DataConverter.hexToBytes(input.toString().toCharArray());
	}
	
	@Override
	public void handleCharacteristicData(UUID uuid,byte[] source,String uuid_cha) {

	}
	
	public byte[] buildResponse(boolean result){
		// First byte stays 0; true gives 00 01 01 and false gives 00 01 02.
		byte[] buffer = new byte[3];
		buffer[1] = (byte) 0x01;
		if(result)
			buffer[2] = (byte) 0x01;
		else
			buffer[2] = (byte) 0x02;
		
		return buffer;
	}
	
	

}

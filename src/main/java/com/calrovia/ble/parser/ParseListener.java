/*
 * Callback base class whose methods all have empty bodies, so a subclass overrides only the events
 * it needs; DataParser reports decoded results through onResult, and FrameAssembler reports
 * assembled frames through the packet and request callbacks.
 */
package com.calrovia.ble.parser;

import com.calrovia.ble.protocol.frame.DataFrame;

import java.util.Collection;

public abstract  class ParseListener {
	public void onPacket(String deviceMac,DataFrame frame){
		
	}

	public void onResult(String macAddress, Object data){
		
	}
	public void onStringResult(String macAddress,String commandValue){
		
	}
	/**
	 * FrameAssembler passes the frames of an unfinished message here when a new message begins.
	 */
	public void onResults(String deviceMac, Collection data) {
		
	}
	public void onLoginRequest(String deviceMac, DataFrame frame) {
		
	}
	
	public void onAck(String deviceMac,DataFrame frame){
		
	}
	
	public void onSettingResponse(String deviceMac,DataFrame frame){
		
	}
	
	public void onUserInfo(String deviceMac,DataFrame frame){
		
	}
	
	public void onInitRequest(String deviceMac,DataFrame frame){
		
	}

	public void onMeasureData(String deviceMac,DataFrame frame){
		
	}
}

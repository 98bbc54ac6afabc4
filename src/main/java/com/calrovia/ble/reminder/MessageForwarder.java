/*
 * Hands each message packet it receives to the owner's handler as a message tagged with arg1 7,
 * keeping the packet in obj.
 */
package com.calrovia.ble.reminder;

import android.os.Message;

class MessageForwarder extends com.calrovia.ble.message.MessageListener {

	final ReminderManager owner;
	MessageForwarder(ReminderManager owner){
		super();
		this.owner = owner;
	}
	/**
	 * 转发由android系统通知传送来的消息
	 */
	@Override
	public void onMessageReceived(com.calrovia.ble.message.packet.MessagePacket packet) {
		Message m = owner.handler.obtainMessage();
		m.obj = packet;
		// app message
		m.arg1 = 7;
		owner.handler.sendMessage(m);
	}

}

/*
 * Turns each call-state change into a handler message carrying the incoming number in obj and the
 * state in arg2, and arms a one-minute reset of the owner's phone state while ringing.
 */
package com.calrovia.ble.reminder;

import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener{

	final ReminderManager owner;
	PhoneCallListener(ReminderManager owner){
		this.owner = owner;
	}
	
	/**
         * 状态改变时响应，如电话呼入、电话呼出、电话挂掉等操作。
         */
        @Override  
        public void onCallStateChanged(int state, String incomingNumber)
        {  
            // Cancelling first makes each new state restart the 60,000 ms timer, so the reset runs
            // only after a full minute with no further state change.
            owner.handler.removeCallbacks(owner.phoneStateResetTask);  
            if (state == TelephonyManager.CALL_STATE_RINGING) {
            	owner.handler.postDelayed(owner.phoneStateResetTask, 60 * 1000);				
            }
            Message m = owner.handler.obtainMessage();  
            m.obj = incomingNumber;
            m.arg2 = state;
            // phone state message
            m.arg1 = 6;
            owner.handler.sendMessage(m);
        }  
}

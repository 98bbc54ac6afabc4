/*
 * Drives a WeChat-protocol scale connection for one WechatScaleWorker, moving its protocol step
 * forward from GATT events. After discovery it marks the worker as a WeChat weight scale and sends
 * the codec's responses for service FEC8. Enabled indications and write completions step through
 * the auth-response and init-response stages, gated by the worker's confirmSent and
 * responseConfirmed flags. Notifications from the WeChat pedometer service go to the worker's
 * packet parser.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.common.DeviceState;
import com.calrovia.ble.common.log.DeviceManager;
import com.calrovia.ble.common.log.model.ConnectLogType;
import com.calrovia.ble.connection.gatt.event.ConnectEvent;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.operation.OperationResult;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class WechatGattCallback
  extends BleGattCallback
{
  final WechatScaleWorker handler;
  
  WechatGattCallback(WechatScaleWorker worker)
  {
    this.handler = worker;
  }
  
  @Override
  public void onCharacteristicStatusChange(CharacteristicStatus status, boolean success, UUID serviceUuid, UUID characteristicUuid)
  {
    // Disabling notifications always advances; enabling advances only under the conditions below.
    if (CharacteristicStatus.DISABLE_DONE == status)
    {
      ProtocolStep step = this.handler.nextStep();
      WechatScaleWorker.handleWorkingState(this.handler, step);
    }
    else if (CharacteristicStatus.ENABLE_DONE == status)
    {
      this.handler.enabled = true;
      // Without confirmSent, or outside SET_INDICATE_FOR_CHARACTERISTICS, only the enabled flag
      // changes.
      if ((this.handler.confirmSent) && (this.handler.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS))
      {
        this.handler.currentStep = this.handler.nextStep();
        // currentStep is updated even when the new step is neither auth-response step, but only
        // those two steps trigger handleWorkingState.
        if ((this.handler.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) || (this.handler.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT)) {
          WechatScaleWorker.handleWorkingState(this.handler, this.handler.currentStep);
        }
      }
    }
  }
  
  @Override
  public void onServicesDiscovered(ConnectEvent event)
  {
    this.handler.protocolType = ProtocolType.WECHAT_WEIGHT_SCALE;
    // A single short-form service identifier is passed along with the codec's pending responses.
    List services = new ArrayList();
    services.add("FEC8");
    this.handler.sendResponses(services, this.handler.codec.getResponses());
  }
  
  @Override
  public void onGattConnected(String macAddress)
  {
    this.handler.discoverServices();
  }
  
  @Override
  public void onConnectionStateChange(String macAddress, DeviceConnectState state)
  {
    WechatScaleWorker.notifyConnectState(this.handler, state);
    if (DeviceConnectState.DISCONNECTED == state)
    {
      if (this.handler.isDisconnectRequested())
      {
        WechatScaleWorker.handleDisconnect(this.handler, DisconnectStatus.REQUEST);
        this.handler.close();
      }
      else if (!this.handler.canReconnect(3, 2))
      {
        String message = "resume scan device[" + this.handler.deviceId + "] ;lastCacheTime:" + this.handler.getLastCacheTime();
        WechatScaleWorker worker = this.handler;
        worker.printLogMessage(worker.getGeneralLogInfo(worker.deviceId, message, ConnectLogType.Cancel_Reconnect, null, true));
        WechatScaleWorker.handleDisconnect(this.handler, DisconnectStatus.REQUEST);
        this.handler.close();
        this.handler.parseListener().onReconnectCancelled(this.handler.device, this.handler);
      }
      else if (this.handler.connector != null)
      {
        this.handler.releaseConnector();
        DeviceManager.getInstance().logAction(this.handler.deviceId, ConnectLogType.Abnormal_Disconnect, true, this.handler.getConnectParam(), null);
        this.handler.deviceState = DeviceState.FREE;
        this.handler.uiHandler.postDelayed(this.handler.timeoutTask, 5000L);
      }
    }
  }
  
  @Override
  public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    // Notifications from any other service are ignored.
    if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {  
    	this.handler.packetParser.parse(characteristicUuid, data);
    } 
  }
  
    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, OperationResult result) {
	if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
	    if (this.handler.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
		// While a packet is still pending the next write goes out; once none remains the step
		// moves on, and the init response starts only if responseConfirmed is already set.
		if (this.handler.getPendingPacket(false) != null) {
		    this.handler.nextOperation();
		} else {
		    this.handler.currentStep = this.handler.nextStep();
		    if ((this.handler.responseConfirmed) && (this.handler.currentStep == ProtocolStep.WRITE_INIT_RESPONSE_FOR_WECHAT)) {
		    	WechatScaleWorker.handleWorkingState(this.handler, this.handler.currentStep);
		    }
		}
	    } else {
		this.handler.nextOperation();
	    }
	}
    }
    
  @Override
  public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data)
  {
    // Reads from other services do not call nextOperation.
    if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(serviceUuid))
    {
      this.handler.handleDeviceInfo(serviceUuid, characteristicUuid, data);
      this.handler.nextOperation();
    }
  }
}

/*
 * Drives one meter over Bluetooth GATT by connecting the BleDevManager SDK tasks to this app's
 * gatherer messaging. The constructor picks a template id once, then doConnect registers the
 * matching SDK result listener and startMeasure and stopMeasure start and stop the matching task.
 * SDK commands go out through AdcCmdSender, which writes to the characteristic stored by
 * doEnableNotification, so that lookup must succeed first. Battery checks run as queued messages:
 * a query, then a value handled in onBatteryValue that either fails the session or schedules the
 * measure start and a new communication timeout.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;

import com.zendatro.whealthService.BleDevManager;
import com.zendatro.whealthService.task.BatteryTask;
import com.zendatro.whealthService.task.BpTask;
import com.zendatro.whealthService.task.BtTask;
import com.zendatro.whealthService.task.EcgTask;
import com.zendatro.whealthService.task.OxTask;
import com.zendatro.whealthService.util.Communicate;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothGattInterface;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.AdcUserInfoPhysiological;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;

import java.util.UUID;

import timber.log.Timber;

public class AdcLinktopHc03Interface extends AdcBluetoothGattInterface<AdcLinktopHc03Data, AdcLinktopHc03Callback, AdcLinktopHc03Interpreter> {

  static final UUID HRP_SERVICE = UUID.fromString("0000ff27-0000-1000-8000-00805f9b34fb");
  static final UUID HRT_MEASUREMENT_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
  static final UUID HRT_MEASUREMENT_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  private static final UUID HRT_WRITE_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
  private final BleDevManager bleManager = new BleDevManager();
  private final BtTask btTask;
  private final OxTask oxTask;
  private final BpTask bpTask;
  private final EcgTask ecgTask;
  private final BatteryTask batteryTask;
  private final Communicate communicate;
  private final int templateId;
  /**
   * Write characteristic kept by doEnableNotification; AdcCmdSender writes every SDK command to
   * it, so it stays null until that lookup succeeds.
   */
  private BluetoothGattCharacteristic hrmCharacteristic;

  private AdcLinktopHc03Callback callback;

  public AdcLinktopHc03Interface(String identifier, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess process, int slot, BluetoothDevice bleDevice) {
    super(identifier, context, messenger, meter, process, slot, bleDevice);

    // Initialize BT Manager
    bleManager.initHC(getContext().getApplicationContext());
    // Load the main BLE tasks
    btTask = bleManager.getBtTask();
    oxTask = bleManager.getOxTask();
    bpTask = bleManager.getBpTask();
    ecgTask = bleManager.getEcgTask();
    batteryTask = bleManager.getBatteryTask();
    communicate = bleManager.getCommunicate();
    // Get current template id
    this.templateId = process.isContinuous() ? 17 : process.getTemplates()[0].id;
  }

  @Override
  protected AdcLinktopHc03Callback createCallback() {
    // The instance is also kept in the callback field because doConnect registers it as the SDK
    // listener, so createCallback has to run before doConnect.
    return (callback = new AdcLinktopHc03Callback(messenger, getContext(), meter, communicate));
  }

  @Override
  protected AdcLinktopHc03Interpreter createInterpreter() {
    return new AdcLinktopHc03Interpreter(meter, currentProcess, errorsMap);
  }

  @Override
  protected void doDiscoverServices() {
    Timber.d("Cmd Thread set");
    // Bluetooth connection established. Register cmd thread for ble-sdk to send cmd.
    bleManager.setCmdThread(new AdcCmdSender());
    super.doDiscoverServices();
  }

  @Override
  protected void doEnableNotification(UUID[] services) {
    if (bluetoothGatt != null) {
      // Only the first service UUID is looked up. Each missing link (gatt, service, write
      // characteristic) forwards a MeterCommunication error and returns without calling super, so
      // notifications are not enabled for that connection.
      BluetoothGattService hrService = bluetoothGatt.getService(services[0]);
      if (hrService != null) {
        BluetoothGattCharacteristic hrmChar = hrService.getCharacteristic(HRT_WRITE_CHARACTERISTIC);
        if (hrmChar != null) {
          Timber.d("HRM Characteristic retrieved");
          hrmCharacteristic = hrmChar;
          super.doEnableNotification(services);
        } else {
          Timber.e("Characteristic %s not available for meter %s", HRT_WRITE_CHARACTERISTIC, meter);
          forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
        }
      } else {
        Timber.e("Service %s not available for meter %s", services[0], meter);
        forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
      }
    } else {
      Timber.e("Bluetooth Gatt is null for meter %s", meter);
      forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
    }
  }

  @Override
  protected void doConnect() {
    super.doConnect();
    // set battery level callback
    batteryTask.setBatteryStateListener(callback);
    // set data callback
    switch (templateId) {
      case 17:
        // set ecg callback and init values
        ecgTask.setOnEcgResultListener(callback);
        AdcUser user = AdcAppState.getUserProfile();
        // The ECG profile is set only when gender is defined and age, height and weight are all
        // positive; otherwise setUserProfile is not called.
        if ((user != null) && (user.getGender() != AdcUserInfoPhysiological.Gender.Undefined) && (user.getAge() > 0) && (user.getHeight() > 0) && (user.physiological.weight > 0)) {
          AdcLinktopHc03UserProfile profile = new AdcLinktopHc03UserProfile(
              user.registry.taxCode,
              user.physiological.gender == AdcUserInfoPhysiological.Gender.Female ? 0 : 1,
              user.getAge(),
              user.getHeight(), Math.round(user.physiological.weight)
          );
          ecgTask.setUserProfile(profile);
        }
        break;
      // blood oxygen
      case 6:
      case 7:
        oxTask.setOnSpO2ResultListener(callback);
        break;
      // blood pressure
      case 5:
        bpTask.setOnBpResultListener(callback);
        break;
      case 9:
        btTask.setOnBtResultListener(callback);
        break;
    }
  }

  @Override
  public void disconnect() {
    // stopMeasure runs at once and destroys the SDK manager, while the base disconnect runs only
    // after the 250 delay given to the messenger.
    stopMeasure();
    // Grant pending commands end
    messenger.queueMessage(super::disconnect, 250L);
  }

  private void startMeasure() {
    Timber.d("startMeasure called");
    // Reached through the LinktopDoStartMeasure message, which onBatteryValue queues only after a
    // battery reading passes its threshold.
    switch (templateId) {
      case 17:
        ecgTask.initEcgTg();
        ecgTask.setDrawWaveDataArray(true);
        ecgTask.start();
        break;
      // blood oxigen
      case 6:
      case 7:
        oxTask.start();
        showToastLong(R.string.adc_telemetry_linktop_hc03_gathering);
        break;
      // blood pressure
      case 5:
        bpTask.start();
        break;
      // Temperature
      case 9:
        btTask.start();
        break;
    }
  }

  /**
   * End the acquisition and BLE Thread of ble-sdk.
   */
  private void stopMeasure() {
    Timber.d("stopMeasure called");
    // let ble-sdk cmd thread finish.
    bleManager.destroy();
    // stop task
    switch (templateId) {
      case 17:
        // Drops any queued battery query so none is sent to the SDK after the ECG task stops.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.LinktopDoBatteryQuery.id);
        ecgTask.stop();
        break;
      // blood oxygen
      case 6:
      case 7:
        oxTask.stop();
        break;
      // blood pressure
      case 5:
        bpTask.stop();
        break;
      // Temperature
      case 9:
        btTask.stop();
        break;
    }
  }

  private void doBatteryQuery() {
    Timber.d("doBatteryQuery called");
    if (batteryTask != null) {
      batteryTask.batteryQuery();
    } else {
      Timber.w("Battery task is null");
    }
  }

  /**
   * Callback after {@link AdcLinktopHc03Interface#doBatteryQuery()}
   *
   * @param value Retrieved battery value
   */
  private void onBatteryValue(int value) {
    Timber.d("onBatteryValue called");
    // Test the battery level
    if (value < 15) {
      // Fail and detach
      forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterBatteryTooLow));
    } else {
      // Reset timeout
      messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
      // Add as measure
      AdcLinktopHc03Data batteryData = new AdcLinktopHc03Data();
      batteryData.addMeasure(AdcMeasureModel.Measure.BatteryLevelPerc, String.valueOf(value));
      // The reading is reported as a BatteryLevelPerc measure, and measuring is then scheduled
      // with a 250 delay and a new communication timeout with a 10000 delay.
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, batteryData, 10000L);
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.LinktopDoStartMeasure.id, 250L);
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
    }
  }

  @Override
  protected void handleOtherMessages(Message msg) {
    AdcGathererInterfaceMessenger.Message genericMsg = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
    if (genericMsg == null) {
      // Ids outside the messenger's Message enum throw; only the three Linktop messages are
      // handled here, and every other known message goes to the base class.
      throw new IllegalArgumentException("No Message -> msg.what matching");
    } else
      switch (genericMsg) {
        case LinktopDoBatteryQuery:
          doBatteryQuery();
          break;
        case LinktopOnBatteryValue:
          // The battery value arrives in arg1.
          onBatteryValue(msg.arg1);
          break;
        case LinktopDoStartMeasure:
          startMeasure();
          break;
        default:
          super.handleOtherMessages(msg);
          break;
      }
  }

  private class AdcCmdSender extends BleDevManager.CmdThread {

    @Override
    protected void dealCmd(byte[] bTxBuff) {
      Timber.d("dealCmd called");
      Timber.d("Command sent: %s", printCmd(bTxBuff));
      // A no-response write lets the SDK send commands without waiting for an acknowledgement of
      // each write.
      hrmCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      hrmCharacteristic.setValue(bTxBuff);
      bluetoothGatt.writeCharacteristic(hrmCharacteristic);
    }

    /**
     * Formats a command for the log as space-separated lowercase hex without zero padding; null or
     * empty input yields null.
     */
    private String printCmd(byte[] bTxBuff) {
      String sData = null;
      if (bTxBuff != null && bTxBuff.length != 0) {
        StringBuilder sBuilder = new StringBuilder();

        for (int i = 0; i < bTxBuff.length; ++i) {
          // Masking with 255 turns the signed byte into 0..255, so byte -86 prints as aa rather
          // than ffffffaa; 5 prints as 5, not 05.
          sBuilder.append(Integer.toHexString(bTxBuff[i] & 255));
          if (i < bTxBuff.length - 1) {
            sBuilder.append(" ");
          }
        }

        sData = sBuilder.toString();
      }

      return sData;
    }
  }
}

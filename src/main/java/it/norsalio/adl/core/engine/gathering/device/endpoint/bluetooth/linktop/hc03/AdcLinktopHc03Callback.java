/*
 * Drives the HC-03 link from the GATT side and collects what its SDK tasks report. Each step is
 * answered by queuing a message on the shared interface messenger rather than by acting here. A
 * connection asks for service discovery, discovered services ask for notifications on the
 * measurement descriptor, and that descriptor write asks for a battery query. After that, raw
 * notifications go to communicate, and each finished task result comes back through one of the
 * listener methods wrapped in an AdcLinktopHc03Data batch.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zendatro.infs.OnBatteryStateListener;
import com.zendatro.infs.OnBpResultListener;
import com.zendatro.infs.OnBtResultListener;
import com.zendatro.infs.OnEcgResultListener;
import com.zendatro.infs.OnSpO2ResultListener;
import com.zendatro.whealthService.util.Communicate;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.util.AdcMeasureUtils;

import java.util.UUID;

import timber.log.Timber;

/**
 * GATT callback of the HC-03 and listener of its SDK tasks. Notifications of the measurement
 * characteristic go to the SDK's Communicate, which hands them to the tasks; the tasks' results
 * come back here and are queued on the interface messenger as new data.
 */
class AdcLinktopHc03Callback extends BluetoothGattCallback implements OnBatteryStateListener, OnBtResultListener, OnSpO2ResultListener, OnBpResultListener, OnEcgResultListener {

  /**
   * Service, characteristic and descriptor of the measurement channel, kept in that order and sent
   * as one message object when notifications are to be enabled.
   */
  private static final UUID[] enableNotificationUuids = new UUID[]{AdcLinktopHc03Interface.HRP_SERVICE, AdcLinktopHc03Interface.HRT_MEASUREMENT_CHARACTERISTIC, AdcLinktopHc03Interface.HRT_MEASUREMENT_DESCRIPTOR};

  private final AdcGathererInterfaceMessenger messenger;
  private final AdcDeviceModel.Meter meter;
  private final Communicate communicate;

  AdcLinktopHc03Callback(AdcGathererInterfaceMessenger messenger, Context context, AdcDeviceModel.Meter meter, Communicate communicate) {
    this.messenger = messenger;
    this.meter = meter;
    this.communicate = communicate;
  }

  /**
   * Each batch becomes its own OnNewData message with no delay, so nothing here merges or drops
   * results and every call reaches the interface.
   */
  private void forwardData(AdcLinktopHc03Data data) {
    Timber.d("New data from meter %s: %s", meter, data);
    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, data);
  }

  /**
   * For tasks that report a single value: the batch holds exactly one measure.
   */
  private void forwardMeasure(AdcMeasureModel.Measure measure, String value) {
    AdcLinktopHc03Data data = new AdcLinktopHc03Data();
    data.addMeasure(measure, value);
    forwardData(data);
  }

  /*
  ANDROID GATT CALLBACKS
   */
  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    // Only the new state matters here; connecting and disconnecting states fall through with just
    // a log line. On connect, discovery is queued 100 ms after the connected notice, and a
    // disconnect is reported 500 ms late.
    super.onConnectionStateChange(gatt, status, newState);
    Timber.d("onConnectionStateChange called: %s", newState);
    if (newState == BluetoothProfile.STATE_CONNECTED) {
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, gatt.getDevice());
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoDiscoverServices.id, 100L);
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, gatt.getDevice(), 500L);
    }
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);
    Timber.d("onServicesDiscovered called");
    // Notifications are requested 100 ms after discovery, using the three UUIDs held in
    // enableNotificationUuids.
    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoEnableNotification.id, enableNotificationUuids, 100L);
  }

  /**
   * Once notifications are on the device can answer: the battery is checked first, and the
   * measurement starts only after a good battery value.
   */
  @Override
  public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    super.onDescriptorWrite(gatt, descriptor, status);
    Timber.d("onDescriptorWrite called");
    // Only the write of the measurement descriptor moves the sequence on; any other descriptor
    // write is just logged.
    if (descriptor.getUuid().equals(AdcLinktopHc03Interface.HRT_MEASUREMENT_DESCRIPTOR)) {
      messenger.queueMessage(AdcGathererInterfaceMessenger.Message.LinktopDoBatteryQuery.id, 100L);
    }
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    super.onCharacteristicChanged(gatt, characteristic);
    // Bytes of the measurement characteristic are parsed by the SDK, which answers through the
    // listener methods below; other characteristics are only logged.
    if (characteristic.getUuid().equals(AdcLinktopHc03Interface.HRT_MEASUREMENT_CHARACTERISTIC)) {
      communicate.receive(characteristic.getValue());
    } else {
      Timber.d("Characteristic changed: %s", characteristic.getUuid());
    }
  }

  /*
  SDK TASK LISTENERS
   */
  @Override
  public void onBatteryQuery(int level) {
    Timber.d("onBatteryQuery called: %d", level);
    // The level is sent as its own message, not as new data, so the interface can decide whether
    // the measurement may start.
    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.LinktopOnBatteryValue.id, level);
  }

  @Override
  public void onBtResult(double celsius) {
    // The value goes out as Java's text form of the double, e.g. 36.6 becomes "36.6".
    forwardMeasure(AdcMeasureModel.Measure.TemperatureC, String.valueOf(celsius));
  }

  @Override
  public void onSpO2Result(int spo2, int heartRate) {
    // Oxygen saturation and heart rate share one batch, so the two arrive together in a single
    // OnNewData message.
    AdcLinktopHc03Data data = new AdcLinktopHc03Data();
    data.addMeasure(AdcMeasureModel.Measure.OxygenPartialPressurePerc, String.valueOf(spo2));
    data.addMeasure(AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate));
    forwardData(data);
  }

  @Override
  public void onBpResult(int systolic, int diastolic, int heartRate) {
    AdcLinktopHc03Data data = new AdcLinktopHc03Data();
    data.addMeasure(AdcMeasureModel.Measure.BloodPressureSystolicMmhg, String.valueOf(systolic));
    data.addMeasure(AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, String.valueOf(diastolic));
    data.addMeasure(AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate));
    forwardData(data);
  }

  @Override
  public void onDrawWave(int[] samples) {
    // Each sample is narrowed to 16 bits before wrapping, which keeps only the low bits: 1200
    // stays 1200 while 40000 becomes -25536. The batch carries the samples alone, as the ECG rule
    // in AdcLinktopHc03Data requires.
    short[] signal = new short[samples.length];
    for (int i = 0; i < samples.length; i++) signal[i] = (short) samples[i];
    forwardMeasure(AdcMeasureModel.Measure.EcgMvRaw, AdcMeasureUtils.wrap(signal));
  }

  @Override
  public void onHeartRate(int bpm) {
    // Unlike the SpO2 and blood pressure results, this heart rate arrives in a batch of its own.
    forwardMeasure(AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(bpm));
  }

  @Override
  public void onRespiratoryRate(int breathsPerMinute) {
    forwardMeasure(AdcMeasureModel.Measure.VentilationRateBpm, String.valueOf(breathsPerMinute));
  }

  @Override
  public void onHrv(int milliseconds) {
    forwardMeasure(AdcMeasureModel.Measure.HeartRateVariabilityMs, String.valueOf(milliseconds));
  }
}

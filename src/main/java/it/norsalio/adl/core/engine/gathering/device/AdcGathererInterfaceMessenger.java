/*
 * Wraps a Handler for gathering interfaces and defines the integer id of each message they
 * exchange. Ids 0 to 42 are vendor-specific and GPS steps. Ids 101 to 125 are the common steps,
 * and AdcGathererInterface dispatches some of them itself while the rest reach its subclasses.
 * fromId maps a Handler message's what back to the enum and returns null for an unknown id.
 */
package it.norsalio.adl.core.engine.gathering.device;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

public class AdcGathererInterfaceMessenger extends MmcAbstractMessenger {
	public enum Message {
		/**
		 * Messages received from {@link AdcGathererInterface} child classes.
		 */

		BewellOnConnectionStateGattFailed(0),
		BewellOnConnectionStateConnecting(1),
		BewellOnConnectionStateConnected(2),
		BewellOnConnectionStateDisconnecting(3),
		BewellOnConnectionStateDisconnected(4),

		BewellOnConnectionStateReadyForCommand(5),
		BewellDoRegisterToBus(6),
		BewellOnRegisteredToBus(7),
		BewellDoUnregisterFromBus(8),
		BewellOnUnregisteredFromBus(9),
		BewellDoWeightScaleBindProfile(10),
		BewellDoWeightScaleChooseProfile(11),
		BewellDoGlucometerGetLastStoredData(12),
		BewellDoEcgSendEmptyOperation(13),
		BewellDoBpmClickStartButton(14),
		BewellOnBpmSuccess(15),
		CalroViaDoThrottleData(16),
		CalroViaOnOperationCommandUpdate(17),
		CalroViaOnSearchResult(18),
		CalroViaDoStartSearch(19),
		CalroViaDoStartPairing(20),
		CalroViaOnPairResult(21),
		CalroViaOnDeviceConnectStateChange(22),
		XyzLifeDoScanDevice(23),
		XyzLifeOnScanStop(24),
		XyzLifeOnDeviceConnected(25),
		XyzLifeOnDeviceDisconnected(26),
		XyzLifeOnStoredData(27),
		XyzLifeDoSkipSecurityCode(28),
		VelveriaOnMeasureNotAvailable(29),
		ZephyrOnBluetoothDeviceDisconnected(30),
		/**
		 * GPS Messages
		 */
		GpsDoCheckLocationSettings(31),
		GpsDoStartLocationUpdates(32),
		GpsDoStopLocationUpdates(33),
		GpsDoShowGpsDisabled(34),
		VitalographDoScanDevice(35),
		VitalographOnDeviceFound(36),
		VitalographOnDeviceUpdate(37),
		VitalographOnDeviceConnected(38),
		VitalographOnDeviceDisconnected(39),
		LinktopDoStartMeasure(40),
		LinktopDoBatteryQuery(41),
		LinktopOnBatteryValue(42),

		/**
		 * Messages received from {@link AdcGathererInterface}.
		 */
		DoCreateLocalSession(101),
		OnLocalSessionCreated(102),
		DoCloseLocalSession(103),
		OnLocalSessionClosed(104),
		DoConnect(105),
		OnDeviceConnected(106),
		DoDisconnect(107),
		OnDeviceDisconnected(108),
		DoDiscoverServices(109),
		DoEnableNotification(110),
		DoWriteValue(111),
		OnNotificationEnabled(112),
		OnValueWritten(113),
		OnNewData(114),
		OnNewThresholds(115),
		OnNfcOff(116),
		OnBluetoothOff(117),
		OnNetworkOff(118),
		OnCommunicationTimeout(119),
		DoConnectRetry(120),
		DoStopSelf(121),
		OnError(122),
		DoShowDataInProgress(123),
		OnSuccess(124),
		OnSignalQuality(125);


		/**
		 * Ids must stay unique, because the static map keeps only the last constant registered for
		 * a repeated id.
		 */
		public final int id;

		Message(int id) {
			this.id = id;
		}

		/**
		 * Built once, when the enum class initializes, so lookups by id do not scan the constants.
		 */
		private static final SparseArray<Message> map;

		static {
			map = new SparseArray<>();
			for (Message message : Message.values())
				map.put(message.id, message);
		}

		public static Message fromId(int id) {
			return map.get(id);
		}
	}

	/**
	 * Package-private, so only code in this package can create it, as createMessenger does.
	 */
	AdcGathererInterfaceMessenger(Handler handler) {
		super(handler);
	}
}

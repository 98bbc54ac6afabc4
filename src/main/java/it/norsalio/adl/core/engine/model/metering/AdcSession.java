/*
 * Records one metering session for a user and a device, with a start time and an end time that
 * stays null while the session is open. All constructors chain to the five-argument one, and those
 * without a remoteId use the -1 marker. localId is set only afterwards through setLocalId and
 * defaults to 0. close() stamps the current time as the end.
 */
package it.norsalio.adl.core.engine.model.metering;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

@SuppressWarnings({"unused", "WeakerAccess", "SimplifiableIfStatement"})
public class AdcSession {

	// Equals the default value of localId, so a new session reads as having no local id until
	// setLocalId is called.
	public static final long NO_LOCAL_SESSION = 0;
	// hasRemoteId treats only positive ids as present, so both this marker and 0 count as none.
	private static final long NO_REMOTE_SESSION = -1;

	private long localId;
	private long remoteId;
	public final long userId;
	public final long deviceId;
	private DateTime whenStart;
	private DateTime whenEnd;

	public AdcSession(long userId, long deviceId, DateTime whenStart) {
		this(NO_REMOTE_SESSION, userId, deviceId, whenStart);
	}

	// Told apart from the (remoteId, userId, deviceId, whenStart) overload only by the type of its
	// third parameter.
	public AdcSession(long userId, long deviceId, DateTime whenStart, DateTime whenEnd) {
		this(NO_REMOTE_SESSION, userId, deviceId, whenStart, whenEnd);
	}

	public AdcSession(long remoteId, long userId, long deviceId, DateTime whenStart) {
		this(remoteId, userId, deviceId, whenStart, null);
	}

	public AdcSession(long remoteId, long userId, long deviceId, DateTime whenStart, DateTime whenEnd) {
		this.remoteId = remoteId;
		this.userId = userId;
		this.deviceId = deviceId;
		this.whenStart = whenStart;
		this.whenEnd = whenEnd;
	}

	public DateTime getWhenStart() {
		return whenStart;
	}

	public void setWhenStart(DateTime whenStart) {
		this.whenStart = whenStart;
	}

	public DateTime getWhenEnd() {
		return whenEnd;
	}

	public void setWhenEnd(DateTime whenEnd) {
		this.whenEnd = whenEnd;
	}

	public long getLocalId() {
		return localId;
	}

	// localId feeds equals and hashCode, as whenStart does, so changing either while the session
	// sits in a hashed collection loses it there.
	public void setLocalId(long sessionId) {
		this.localId = sessionId;
	}

	public long getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(long remoteId) {
		this.remoteId = remoteId;
	}

	// Gives the start alone while the session is open, otherwise "start,end", with both parts
	// rendered by MmcTimeUtils.renderDateTime.
	public String getRange() {
		return whenEnd == null ?
				MmcTimeUtils.renderDateTime(whenStart) :
				MmcTimeUtils.renderDateTime(whenStart) + "," + MmcTimeUtils.renderDateTime(whenEnd);
	}

	public boolean hasRemoteId() {
		return remoteId > 0;
	}

	public boolean isOpen() {
		return (whenEnd == null);
	}

	// Overwrites any end time already set.
	public void close() {
		setWhenEnd(MmcTimeUtils.nowAsDateTime(true));
	}

	@Override
	public String toString() {
		// Falls back to fixed text when deviceId matches no meter in the device model.
		AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(deviceId);
		return "Session{" +
				"localId: " + localId +
				", remoteId: " + remoteId +
				", device: " + (meter == null ? "meter not in device model list." : meter) +
				", whenStart: " + MmcTimeUtils.renderDateTime(whenStart) +
				", whenEnd: " + (whenEnd != null ? MmcTimeUtils.renderDateTime(whenEnd) : "not set") + '}';
	}

	// End time and remote id take no part in equality, so closing or syncing a session keeps it
	// equal; whenStart must be non-null on this side. hashCode uses the same fields.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AdcSession session = (AdcSession) o;
		return localId == session.localId
				&& userId == session.userId
				&& deviceId == session.deviceId
				&& whenStart.equals(session.whenStart);
	}

	@Override
	public int hashCode() {
		// Folds each long into an int by XOR-ing its high and low 32 bits, then combines the
		// results with the usual multiplier of 31.
		int result = (int) (localId ^ (localId >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + (int) (deviceId ^ (deviceId >>> 32));
		result = 31 * result + (whenStart != null ? whenStart.hashCode() : 0);
		return result;
	}
}

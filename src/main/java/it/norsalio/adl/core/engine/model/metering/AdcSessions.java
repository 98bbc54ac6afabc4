/*
 * Pairs one local session with its remote session records, in a plain holder whose toString prints
 * both. The varargs array is stored as given, so the caller's later changes to it show through.
 */
package it.norsalio.adl.core.engine.model.metering;

import it.norsalio.adl.core.engine.remote.data.AdcRestSession;

import java.util.Arrays;

@SuppressWarnings("unused")
public class AdcSessions {

	public final AdcSession localSession;
	public final AdcRestSession[] remoteSessions;

	public AdcSessions(AdcSession localSession, AdcRestSession... remoteSessions) {
		this.localSession = localSession;
		this.remoteSessions = remoteSessions;
	}


	@Override
	public String toString() {
		return "Sessions{" +
				"localSession: " + localSession +
				", remoteSessions: " + Arrays.toString(remoteSessions) +
				'}';
	}

}

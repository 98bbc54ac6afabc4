package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginResponse;

import java.util.HashMap;

/**
 * Login credentials plus the session token, action and identity that come with them.
 */
public class AdcAccount {

    public final String identifier;
    public final String secret;
    public final SessionType sessionType;

    private long localId;
    private String token;
    private Action action;
    private AdcIdentity identity;

    /**
     * Creates an account using base credentials and default identity
     *
     * @param identifier  account identifier (i.e. username)
     * @param secret      account secret (i.e. password)
     * @param sessionType session type for this account
     * @param action      current action
     * @param token       client token received from login
     */
    public AdcAccount(String identifier, String secret, SessionType sessionType, Action action, String token) {
        this(identifier, secret, sessionType, action, token, AdcIdentity.DEFAULT);
    }

    /**
     * Creates an account using base credentials plus some identity
     *
     * @param identifier  account identifier (i.e. username)
     * @param secret      account secret (i.e. password)
     * @param sessionType session type for this account
     * @param action      current action
     * @param token       client token received from login
     * @param identity    account identity
     */
    public AdcAccount(String identifier, String secret, SessionType sessionType, Action action, String token, AdcIdentity identity) {
        this.action = action;
        // Every account starts with local id 1 until setLocalId assigns another.
        this.localId = 1;
        this.identifier = identifier;
        this.secret = secret;
        this.sessionType = sessionType;
        this.identity = identity;
        // Token is kept non-null: null or empty both become "", so hasToken relies on emptiness
        // alone.
        this.token = TextUtils.isEmpty(token) ? "" : token;
    }

    /**
     * Creates an account using base credentials and without token
     *
     * @param identifier  account identifier (i.e. username)
     * @param secret      account secret (i.e. password)
     * @param sessionType session type for this account
     * @param action      current action
     * @param identity    account identity
     */
    public AdcAccount(String identifier, String secret, SessionType sessionType, Action action, AdcIdentity identity) {
        this(identifier, secret, sessionType, action, "", identity);
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(secret);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public boolean hasIdentity() {
        // Identity is compared with DEFAULT; setIdentity maps null to DEFAULT, but the
        // constructors store the given identity as is, so null there throws here.
        return !identity.equals(AdcIdentity.DEFAULT);
    }

    public boolean isUserAccount() {
        return identity.getRole() == AdcIdentity.Role.OrgUser;
    }

    public boolean isOperatorAccount() {
        return identity.getRole() == AdcIdentity.Role.OrgOperator;
    }

    public boolean mustChangePassword() {
        return action == Action.ChangePassword;
    }

    public void setIdentity(AdcIdentity identity) {
        this.identity = identity == null ? AdcIdentity.DEFAULT : identity;
    }

    public AdcIdentity getIdentity() {
        return identity;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getRemoteId() {
        return identity.getRemoteId();
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public static AdcAccount fromRestLogin(AdcRestLoginRequest request, AdcRestLoginResponse response) {
        // The response's token may be null or empty; the constructor normalises it to "".
        return new AdcAccount(request.uid, request.password, response.sessionType, response.action, response.token);
    }

    @Override
    public String toString() {
        return "Account{" +
                "localId: " + localId +
                ", username: " + identifier +
                ", password: " + (TextUtils.isEmpty(secret) ? "no password available" : "****") +
                ", sessionType: " + sessionType +
                ", action: " + action +
                ", token: " + (hasToken() ? "****" : "no token available") +
                ", " + identity +
                '}';
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdcAccount account = (AdcAccount) o;

        // Equality uses identifier, secret and session type only; token, action, identity and
        // local id are ignored. hashCode uses the same fields.
        return identifier.equals(account.identifier) && secret.equals(account.secret) && !(sessionType != account.sessionType);

    }

    @Override
    public int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (secret != null ? secret.hashCode() : 0);
        result = 31 * result + (sessionType != null ? sessionType.hashCode() : 0);
        return result;
    }

    public enum SessionType {
        Standard("STANDARD"),
        Restricted("RESTRICTED");

        /**
         * Reverse lookup from wire key to enum; fromKey returns null for an unknown key.
         */
        private static final HashMap<String, SessionType> map = new HashMap<>();

        static {
            for (SessionType value : values()) {
                map.put(value.key, value);
            }
        }

        /**
         * Jackson writes the key, e.g. "STANDARD", rather than the enum name.
         */
        @JsonValue
        public final String key;

        SessionType(String key) {
            this.key = key;
        }

        public static SessionType fromKey(String key) {
            return map.get(key);
        }

        public static String toKey(SessionType type) {
            return type.key;
        }

    }

    public enum Action {
        Default("DEFAULT"),
        ChangePassword("CHANGE_PASSWORD");

        /**
         * fromKey returns null for an unknown key, so callers must handle a missing action.
         */
        private static final HashMap<String, Action> map = new HashMap<>();

        static {
            for (Action value : values()) {
                map.put(value.key, value);
            }
        }

        @JsonValue
        public final String key;

        Action(String key) {
            this.key = key;
        }

        public static Action fromKey(String key) {
            return map.get(key);
        }

        public static String toKey(Action action) {
            return action.key;
        }

    }

}

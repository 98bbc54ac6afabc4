/*
 * Singleton bridge between app code and a cloud member service: logIn, signUp and requestProfile
 * each hand CloudService one success and one error callback from the numbered callback classes.
 * Success callbacks pass the response text to handleResponse, which reads retCode, builds a fresh
 * map holding an ErrorCode name and, for a profile, the member's fields, then gives it to the
 * single registered listener. Error callbacks and parse failures fill the map made by the request
 * method instead. A listener must be set before an answer arrives, or that result is only logged.
 */
package com.alrira.ch.bc1sdk;

import android.content.Context;

import com.alrira.ch.cloud.CloudService;
import com.alrira.ch.log.LogSystemCore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BC1CloudModule {

    /**
     * Cloud reponed error code type
     */
    public enum BC1ErrorCode {
        /**
         * Listeners receive these as name() strings under the "ErrorCode" key, never as enum
         * values.
         */
        BC1ErrorCodeNone,
        BC1ErrorCodeNetWorkFaild,
        BC1ErrorCodeNoParameter,
        BC1ErrorCodeToken,
        BC1ErrorCodeNoData,
        BC1ErrorCodeMemberExist,
        BC1ErrorCodeEmail,
        BC1ErrorCodePWError,
        BC1ErrorCodeOther
    }

    /**
     * Cloud reponed type
     */
    public enum BC1ResponseCode{
        /**
         * Passed with every result so one listener can tell which request it answers.
         */
        BC1ResponseCodeSignup,
        BC1ResponseCodeLogin,
        BC1ResponseCodeRequestProfile
    }

    /**
     * Package-visible so the callback classes log under the same tag.
     */
    final static String TAG = BC1CloudModule.class.getSimpleName();

    private static BC1CloudModule instance = null;

    private CloudService cloudService;
    /**
     * Package-visible so the callback classes can read it; every notify site checks it for null.
     */
    IBC1CloudResponse listener;
    LogSystemCore logSystem;

    private BC1CloudModule(Context context) {

        // Only the application context is kept, so the long-lived singleton holds no shorter-lived
        // context.
        this.cloudService = new CloudService(context.getApplicationContext());
        this.cloudService.getAccessKey(true);

        this.logSystem = LogSystemCore.getInstance(context.getApplicationContext());

        this.listener = null;
    }

    /**
     * get BC1CloudModule singleton instance
     */
    public static BC1CloudModule getInstance(Context context) {
        if (instance == null) {
            synchronized (BC1CloudModule.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance; the context from the first call is the one kept.
                if (instance == null) {
                    instance = new BC1CloudModule(context);
                }
            }
        }

        return instance;
    }

    /**
     * Member login
     * @param params account={email, password}
     */
    public void logIn(HashMap<String, String> params) {
        logSystem.writeLog(TAG, "logIn", BC1LogSystem.LogLevel.LogLevelInfo);
        // The password is replaced by a fixed mask so it never reaches the log.
        logSystem.writeLog(TAG, "Login:" + params.get("Email") + ", ****", BC1LogSystem.LogLevel.LogLevelDebug);

        // Used by the callbacks only on network or parse failure; a parsed answer is sent in a new
        // map built by handleResponse.
        final HashMap result = new HashMap();

        if (cloudService != null) {
            cloudService.memberLogin(params.get("Email"),
                    params.get("Password"),
                    new BC1CloudModule$3(this, result),
                    new BC1CloudModule$4(this, result));
        }
    }

    /**
     * Sign up a new member account
     * @param params account={Email, Password, FirstName, LastName}
     */
    public void signUp(HashMap<String, String> params) {
        try {
            logSystem.writeLog(TAG, "signUp", BC1LogSystem.LogLevel.LogLevelInfo);
            // Email and names are logged at debug level, but the password is masked.
            logSystem.writeLog(TAG, "Account:" + params.get("Email") + ", "
                    + "****" + ", "
                    + params.get("FirstName") + ", "
                    + params.get("LastName"), BC1LogSystem.LogLevel.LogLevelDebug);

            final  HashMap result = new HashMap();

            if (cloudService != null)
                cloudService.signUpNewMember(params,
                        new BC1CloudModule$1(this, result),
                        new BC1CloudModule$2(this, result));
        } catch (JSONException e) {
            // A JSONException from signUpNewMember is only printed, so the listener gets no
            // callback for that attempt.
            e.printStackTrace();
        }
    }

    /**
     * Get member profile
     */
    public void requestProfile() {
        logSystem.writeLog(TAG, "requestProfile", BC1LogSystem.LogLevel.LogLevelInfo);

        final HashMap result = new HashMap();

        if (cloudService != null) {
            cloudService.getMemberInfo(
                    new BC1CloudModule$5(this, result),
                    new BC1CloudModule$6(this, result)
            );
        }
    }

    public void setListener(IBC1CloudResponse listener) {
        logSystem.writeLog(TAG, "setListener", BC1LogSystem.LogLevel.LogLevelInfo);

        // Only one listener is kept; setting another replaces it, and null stops all
        // notifications.
        this.listener = listener;
    }

    /**
     * Maps the cloud's retCode to an error code and passes the result to the listener.
     */
    final void handleResponse(String response, BC1ResponseCode reponseCode) throws JSONException {
        // Throws JSONException if the text is not a JSON object; each success callback turns that
        // into Other.
        JSONObject msgObject = new JSONObject(response);
        // A missing retCode becomes "-1", which matches no branch and ends as Other.
        String strReturn = msgObject.optString("retCode", "-1");
        logSystem.writeLog(TAG, "Response retCode:" + strReturn, BC1LogSystem.LogLevel.LogLevelDebug);
        HashMap result = new HashMap();

        // Only "0" counts as success; other codes are compared as strings in order and the first
        // match wins, e.g. "30802005" gives Token while an unlisted "2" falls to the final else as
        // Other.
        if (strReturn.equals("0")) {
            if (reponseCode == BC1ResponseCode.BC1ResponseCodeRequestProfile) {
                // If memberList is absent, "-1" is not an array text, so the JSONArray constructor
                // throws.
                String realResponse = msgObject.optString("memberList", "-1");
                JSONArray data = new JSONArray(realResponse);

                // Each entry overwrites the same keys, so with several members the map holds the
                // last; an empty array leaves the map with no ErrorCode at all.
                for(int i=0; i<data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);

                    result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeNone.name());
                    // getString throws JSONException when a member lacks this or a following
                    // field.
                    result.put("Email", obj.getString("email"));
                    result.put("FirstName", obj.getString("firstName"));
                    result.put("LastName", obj.getString("lastName"));
                    result.put("Password", obj.getString("password"));
                }
            } else {
                result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeNone.name());
            }
        } else if (strReturn.equals("1")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeOther.name());
        } else if (strReturn.equals("30803001")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeNoData.name());
        } else if (strReturn.equals("30802002")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeNoParameter.name());
        } else if (strReturn.equals("30802003")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeOther.name());
        } else if (strReturn.equals("30812002")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodePWError.name());
        } else if (strReturn.equals("30803003")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeMemberExist.name());
        } else if (strReturn.equals("30812002")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeOther.name());
        } else if (strReturn.equals("30804002")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeEmail.name());
        } else if (strReturn.equals("30803001")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeOther.name());
        } else if (strReturn.equals("30802005")) {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeToken.name());
        } else {
            result.put("ErrorCode", BC1ErrorCode.BC1ErrorCodeOther.name());
        }

        // The map is sent even when it is empty, e.g. after an empty memberList.
        if (listener != null)
            listener.cloudResponsed(reponseCode, result);
    }
}

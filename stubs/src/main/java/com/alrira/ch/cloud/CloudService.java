// Stand-in for the XYZlife BC1 SDK's cloud client com.alrira.ch.cloud.CloudService (missing from
// the vendored tree; the vendor's member server cannot be had). It keeps the member accounts in
// memory and answers, on the main looper as Volley does, with the JSON that BC1CloudModule reads:
// retCode 0 on success, 30802002 missing parameter, 30804002 bad e-mail, 30803003 member exists,
// 30803001 no such member, 30812002 wrong password, 30802005 no valid login token.
package com.alrira.ch.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudService {
    private static final Map<String, JSONObject> members = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String accessKey;
    private String loggedInEmail;

    public CloudService(Context context) {
    }

    /** The key this client's requests carry; {@code refresh} asks for a new one. */
    public synchronized String getAccessKey(boolean refresh) {
        if (refresh || accessKey == null) {
            accessKey = UUID.randomUUID().toString();
            loggedInEmail = null;
        }
        return accessKey;
    }

    public void signUpNewMember(HashMap<String, String> params, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) throws JSONException {
        String email = params.get("Email"), password = params.get("Password");
        String code;
        synchronized (members) {
            if (isEmpty(email) || isEmpty(password)) code = "30802002";
            else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) code = "30804002";
            else if (members.containsKey(email)) code = "30803003";
            else {
                members.put(email, new JSONObject().put("email", email).put("password", password)
                        .put("firstName", params.get("FirstName") == null ? "" : params.get("FirstName"))
                        .put("lastName", params.get("LastName") == null ? "" : params.get("LastName")));
                code = "0";
            }
        }
        reply(listener, new JSONObject().put("retCode", code));
    }

    public void memberLogin(String email, String password, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        String code;
        synchronized (members) {
            JSONObject member = email == null ? null : members.get(email);
            if (isEmpty(email) || isEmpty(password)) code = "30802002";
            else if (member == null) code = "30803001";
            else if (!password.equals(member.optString("password"))) code = "30812002";
            else {
                code = "0";
                synchronized (this) {
                    loggedInEmail = email;
                }
            }
        }
        try {
            reply(listener, new JSONObject().put("retCode", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void getMemberInfo(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        try {
            JSONObject answer = new JSONObject();
            String email;
            synchronized (this) {
                email = accessKey == null ? null : loggedInEmail;
            }
            if (email == null) {
                answer.put("retCode", "30802005");
            } else {
                synchronized (members) {
                    answer.put("retCode", "0").put("memberList", new JSONArray().put(members.get(email)).toString());
                }
            }
            reply(listener, answer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(final Response.Listener<String> listener, JSONObject answer) {
        final String text = answer.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(text);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

/*
 * Volley success callback for the profile request: handleResponse parses the text tagged
 * RequestProfile and, on retCode "0", copies the member's email, names and password into the map
 * it sends to the listener.
 */
package com.alrira.ch.bc1sdk;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONException;

class BC1CloudModule$5 implements Response.Listener<String>
{
    final BC1CloudModule module;
    final HashMap result;

    BC1CloudModule$5(BC1CloudModule module, HashMap result)
    {
        this.module = module;
        this.result = result;
    }

    @Override
    public void onResponse(String response)
    {
        try {
            this.module.handleResponse(response, BC1CloudModule.BC1ResponseCode.BC1ResponseCodeRequestProfile);
        } catch (JSONException e) {
            // Also reached when memberList is missing or a member lacks a field, since both throw
            // JSONException.
            this.result.put("ErrorCode", BC1CloudModule.BC1ErrorCode.BC1ErrorCodeOther.name());
            if (this.module.listener != null)
                this.module.listener.cloudResponsed(BC1CloudModule.BC1ResponseCode.BC1ResponseCodeRequestProfile, this.result);
        }
    }
}

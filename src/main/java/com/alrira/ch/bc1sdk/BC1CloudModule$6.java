/*
 * Volley error callback for the profile request: it logs the error, sets NetWorkFaild in the map
 * from requestProfile and notifies the listener tagged RequestProfile.
 */
package com.alrira.ch.bc1sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

class BC1CloudModule$6 implements Response.ErrorListener
{
    final BC1CloudModule module;
    final HashMap result;

    BC1CloudModule$6(BC1CloudModule module, HashMap result)
    {
        this.module = module;
        this.result = result;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.module.logSystem.writeLog(BC1CloudModule.TAG, "Response:" + error, BC1LogSystem.LogLevel.LogLevelDebug);
        this.result.put("ErrorCode", BC1CloudModule.BC1ErrorCode.BC1ErrorCodeNetWorkFaild.name());
        // The null check lets requests run before setListener; their failures are then only
        // logged.
        if (this.module.listener != null)
            this.module.listener.cloudResponsed(BC1CloudModule.BC1ResponseCode.BC1ResponseCodeRequestProfile, this.result);
    }
}

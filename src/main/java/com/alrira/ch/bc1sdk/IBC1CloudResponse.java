package com.alrira.ch.bc1sdk;

import java.util.HashMap;

/**
 * Cloud functions call back from service
 */
public interface IBC1CloudResponse {

    /**
     * Cloud response notification
     *
     * @param responseType type of the request answered
     * @param response detail information of response data
     */
    void cloudResponsed(BC1CloudModule.BC1ResponseCode responseType, HashMap<String, String> response);
}

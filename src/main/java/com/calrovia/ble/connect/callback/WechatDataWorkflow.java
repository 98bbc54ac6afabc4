/*
 * Converts a hex-string packet from a WeChat-protocol device into bytes and decodes it. The first
 * two characters of the decoded text form a header that selects a packet profile. Profiles that
 * are recognised get confirmation responses sent back, and their decoded text is passed to the
 * measuring listener. Anything else is only logged as an error.
 */
package com.calrovia.ble.connect.callback;

import android.content.Context;

import com.calrovia.ble.connect.operation.OperationResult;
import com.calrovia.ble.connect.parser.WechatPacketParser;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.utils.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class WechatDataWorkflow extends WechatScaleWorker {

    public WechatDataWorkflow(String mac, LsDeviceInfo deviceInfo, Context context) {
        super(mac, deviceInfo, context);
    }

    /**
     * If hex conversion yields null, or decoding yields null or empty text, the header stays empty
     * and is still passed to getPacketProfile.
     */
    @Override
    protected void handleWechatPacket(String original, String mac) {
        byte[] data = DataConverter.toBytes(original);
        String decoded = "";
        String header = "";
        if (data != null) {
            decoded = WechatPacketParser.decode(data);
            if (decoded != null && !decoded.equals("")) {
                header = decoded.substring(0, 2);
            }
        }
        List<String> responses = new ArrayList<>();
        PacketProfile type = WechatPacketParser.getPacketProfile(header);
        // GLUCOSE_METER_98 and each profile accepted by isSupported are handled the same way. The
        // confirmation is sent first, then the listener, if one is registered, gets the decoded
        // text and its profile.
        if (PacketProfile.GLUCOSE_METER_98 == type) {
            sendResponses(WechatPacketParser.buildResponses(mac, true, header), OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getMeasuringListener() != null) {
                getMeasuringListener().onWorkData(deviceInfo, decoded, type);
            }
        } else if (WechatPacketParser.isSupported(type)) {
            sendResponses(WechatPacketParser.buildResponses(mac, true, header), OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getMeasuringListener() != null) {
                getMeasuringListener().onWorkData(deviceInfo, decoded, type);
            }
        } else {
            BleLogger.log(this, "Error,failed to parse wechat pedometer data..." + original, 1);
        }
    }
}

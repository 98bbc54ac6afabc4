/*
 * Receives parsed WeChat-protocol measurement strings and forwards each non-empty one to the
 * worker's handleResponseFrame; null or empty data is logged as an error and dropped.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.common.log.BleLogger;
import com.calrovia.ble.parser.ParseListener;

class WechatMeasureCallback
  extends ParseListener
{
  final WechatScaleWorker handler;
  
  WechatMeasureCallback(WechatScaleWorker worker)
  {
    this.handler = worker;
  }
  
  @Override
  public void onDataParsed(String address, String data)
  {
    if ((data == null) || (data.length() == 0))
    {
      BleLogger.printMessage(this, "Error,failed to receive wechat protocol measure data...." + data, 1);
      return;
    }
    WechatScaleWorker.handleResponseFrame(this.handler, data);
  }
}

/*
 * Callback giving a finished measurement as three integer bytes, or an error code.
 */
package com.velveria.pclinklibrary.interfaces;

public interface MeasurementListener {

	public void onFinish(int firstByte, int highByte, int lowByte);

	public void onError(int err);

}

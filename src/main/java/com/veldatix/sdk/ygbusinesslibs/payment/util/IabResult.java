/*
 * Holds a billing response code and a description for it taken from IabHelper.getResponseDesc;
 * isSuccess treats only code 0 as success, and isFailure and toString build on that code and
 * description.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.util;

/**
 * 支付回调结果
 */
public class IabResult {

	int mResponse;
	String mMessage;
	
	public IabResult(int response, String message) {
		this.mResponse = response;
		this.mMessage = IabHelper.getResponseDesc(response);
	}

	/**
	 * 返回结果码
     */
	public int getResponse() {
		return mResponse;
	}

	/**
	 * 返回码详情
     */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * 响应码为0时表示成功
     */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	/**
	 * 若响应码不为0则回调失败，失败类型请参考里面的各种错误码
     */
	public boolean isFailure() {
		return !isSuccess();
	}
	public String toString() {
		return "IabResult: " + getMessage();
	}
}

/*
 * Plain mutable holder for an HTTP response's code, message, body and JSON parts.
 */
package com.veldatix.sdk.ygcommonlibs.network;

import org.json.JSONObject;

public class HTTPResultCallBack {
    public int code;
    public String msg;
    public String content;
    public JSONObject data;
    public JSONObject state;
}

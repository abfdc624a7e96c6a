/*
 * Holds one reply split into its state object and its data, which is kept either as an object or
 * as an array.
 */
package com.veldatix.sdk.ygcommonlibs.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server reply: {"state": {"code", "msg"}, "data": {...} or [...]}.
 */
public class HttpResultData {
    public JSONObject state;
    public JSONObject data;
    public JSONArray dataArray;

    @Override
    public String toString() {
        return "{state=" + state + ", data=" + (data != null ? data : dataArray) + "}";
    }
}

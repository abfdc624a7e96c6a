/*
 * Package-private pair of a code and a message; the message starts as an empty string.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

public class CallbackMsg
{
    public CallbackMsg()
    {

    }
    
    int code;
    String msg = "";
}

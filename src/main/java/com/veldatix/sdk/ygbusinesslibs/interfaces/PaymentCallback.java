/*
 * Reports the payment outcome: a PayResult on success, or one of the six numbered failure codes
 * from 1 to 6 with a message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;

public interface PaymentCallback
{

    int NETWORK_ERROR = 1;

    int PAYMENT_ORDER_REPORT_ERROR = 2;

    int GOOGLE_PAY_SERVICE_INVALID = 3;

    int GOOGLE_PAY_SETUP_FAILURE = 4;

    int GOOGLE_PAY_FAILURE = 5;

    int PAY_FAILURE = 6;

    void onSuccess(PayResult result);

    void onFailure(int code, String msg);
}

// Stand-in for the Facebook App Events SDK (not served here): AppEventsLogger. Instead of sending
// events to Facebook it records them in LOGGED_EVENTS, so a test can see what was reported.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * The context is ignored and the activation event carries no application id, whereas the real
 * activateApp reads the app id from the context's manifest data.
 */
public class AppEventsLogger {

    /** Event name recorded by activateApp. */
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
    /** Event name recorded by logPurchase. */
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    /** Every event logged through any logger, oldest first. Tests may clear it. */
    public static final List<LoggedEvent> LOGGED_EVENTS =
            Collections.synchronizedList(new ArrayList<LoggedEvent>());

    /** One logged event. purchaseAmount and currency are set only for EVENT_NAME_PURCHASED. */
    public static final class LoggedEvent {
        public final String applicationId;
        public final String eventName;
        public final BigDecimal purchaseAmount;
        public final Currency currency;

        LoggedEvent(String applicationId, String eventName, BigDecimal purchaseAmount, Currency currency) {
            this.applicationId = applicationId;
            this.eventName = eventName;
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return "LoggedEvent{" + applicationId + ", " + eventName + ", " + purchaseAmount + ", " + currency + "}";
        }
    }

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Context context) {
        LOGGED_EVENTS.add(new LoggedEvent(null, EVENT_NAME_ACTIVATED_APP, null, null));
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        LOGGED_EVENTS.add(new LoggedEvent(applicationId, eventName, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        if (purchaseAmount == null || currency == null) {
            throw new IllegalArgumentException("purchaseAmount and currency must not be null");
        }
        LOGGED_EVENTS.add(new LoggedEvent(applicationId, EVENT_NAME_PURCHASED, purchaseAmount, currency));
    }
}

// Stand-in for the AppsFlyer SDK 4.x (not served here): AppsFlyerLib. Instead of sending events to
// AppsFlyer it records them in TRACKED_EVENTS, and keeps the ids it was given, so a test can see
// what was reported. It never calls the conversion listener, since no attribution server answers.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** Every event passed to trackEvent, oldest first. Tests may clear it. */
    public static final List<TrackedEvent> TRACKED_EVENTS =
            Collections.synchronizedList(new ArrayList<TrackedEvent>());

    /** One trackEvent call; values is a copy of the map passed (empty if none). */
    public static final class TrackedEvent {
        public final String eventName;
        public final Map<String, Object> values;

        TrackedEvent(String eventName, Map<String, Object> values) {
            this.eventName = eventName;
            this.values = values == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(values));
        }

        @Override
        public String toString() {
            return "TrackedEvent{" + eventName + ", " + values + "}";
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile String androidIdData;
    private volatile boolean debugLog;
    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile boolean tracking;
    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidIdData) {
        this.androidIdData = androidIdData;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    /**
     * The application argument is ignored and nothing is sent anywhere; a null devKey keeps the
     * key that init was given.
     */
    public void startTracking(Application application, String devKey) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        tracking = true;
    }

    /**
     * This and sendPushNotificationData have empty bodies in this stub, whereas the real SDK
     * reports the activity's deep link or push data to AppsFlyer.
     */
    public void sendDeepLinkData(Activity activity) {
    }

    public void sendPushNotificationData(Activity activity) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        TRACKED_EVENTS.add(new TrackedEvent(eventName, eventValues));
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    /** Stand-in only: the dev key given to init or startTracking. */
    public String getDevKey() {
        return devKey;
    }

    /** Stand-in only: the Android ID given to setAndroidIdData. */
    public String getAndroidIdData() {
        return androidIdData;
    }

    /** Stand-in only: the id given to setCustomerUserId. */
    public String getCustomerUserId() {
        return customerUserId;
    }

    /** Stand-in only: whether startTracking has run. */
    public boolean isTracking() {
        return tracking;
    }
}

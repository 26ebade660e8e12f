// Stand-in for Firebase Analytics: nothing is sent; logged events are kept in memory, in order,
// so tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** Test hook: names of the events logged in this run. */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());
    /** Test hook: the parameters of each logged event (same index as loggedEvents). */
    public static final List<Bundle> loggedParams = Collections.synchronizedList(new ArrayList<Bundle>());
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(name);
            loggedParams.add(params == null ? new Bundle() : new Bundle(params));
        }
    }
}

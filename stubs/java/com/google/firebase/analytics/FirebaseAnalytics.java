/*
 * Plain stand-in for Firebase Analytics (an analytics service, not served here): each event and
 * its parameters are written to the log under the tag "FirebaseAnalytics" instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder texto = new StringBuilder(name);
        if (params != null) {
            for (String clave : params.keySet()) {
                texto.append(' ').append(clave).append('=').append(params.get(clave));
            }
        }
        Log.i("FirebaseAnalytics", texto.toString());
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}

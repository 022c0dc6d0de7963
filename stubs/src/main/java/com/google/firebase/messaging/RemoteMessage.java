/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which is not
 * served. A message delivered to FirebaseMessagingService: its data are the string extras of the
 * intent that carried it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new LinkedHashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /** The message's data: key and value pairs, as sent. */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}

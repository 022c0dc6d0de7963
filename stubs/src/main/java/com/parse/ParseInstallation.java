/*
 * Stand-in for com.parse.ParseInstallation (Parse Android SDK), which needs a Parse server (see
 * ParsePush). The one installation of this process keeps its push channels in memory: the
 * "channels" list, null until a channel was first subscribed, as in the SDK.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseInstallation {

    private static final ParseInstallation CURRENT = new ParseInstallation();

    private List<String> channels;

    private ParseInstallation() {
    }

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    /** A copy of the list kept under the key ("channels" is the only one), or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getList(String key) {
        if (!"channels".equals(key) || channels == null) {
            return null;
        }
        return (List<T>) new ArrayList<>(channels);
    }

    synchronized void subscribe(String channel) {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
    }

    synchronized void unsubscribe(String channel) {
        if (channels != null) {
            channels.remove(channel);
        }
    }
}

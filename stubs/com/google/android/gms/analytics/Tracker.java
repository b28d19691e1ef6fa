/*
 * Stand-in for a Google Analytics tracker: a sent hit is kept in a list, with the screen name it
 * was sent for, instead of going over the network.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        copy.put("screen", screenName);
        sent.add(copy);
    }

    public List<Map<String, String>> getSentHits() {
        return sent;
    }
}

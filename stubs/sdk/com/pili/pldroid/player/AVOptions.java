// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the options a
// player is opened with. The stand-in's player reads "timeout" (ms to wait for the source to
// open); the platform player picks its own decoder, so "mediacodec" changes nothing.
package com.pili.pldroid.player;

import java.util.HashMap;

public class AVOptions {

    private final HashMap<String, Integer> values = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer v = values.get(key);
        return v == null ? defaultValue : v;
    }
}

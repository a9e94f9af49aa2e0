/*
 * Fixed playback delay of 1500 milliseconds, returned on every call.
 */
package com.telrovik.ui.record.util;

public class PlaybackDelay {

    public static int getDelayMillis() {
        return 1500;
    }
}

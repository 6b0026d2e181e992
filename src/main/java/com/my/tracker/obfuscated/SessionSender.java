package com.my.tracker.obfuscated;

/**
 * Sends what the tracker has gathered; handed in to ActivityHandler.
 */
public interface SessionSender {
    /**
     * Called when a new session starts and the config asks to send at once.
     */
    void onSessionStart();

    /**
     * Sends the buffered events; called once per buffering period.
     */
    void flush();
}

package com.my.tracker.obfuscated;

/**
 * The current session; handed in to ActivityHandler, which opens a new one after the timeout.
 */
public interface SessionState {
    void newSession();
}

package com.my.tracker.obfuscated;

/**
 * The timing settings ActivityHandler works by; handed in to it.
 */
public interface TrackerConfig {
    /**
     * @return  seconds between two buffering flushes
     */
    int getBufferingPeriod();

    /**
     * @return  seconds in background after which the next start opens a new session
     */
    int getSessionTimeout();

    boolean shouldSendOnSessionStart();
}

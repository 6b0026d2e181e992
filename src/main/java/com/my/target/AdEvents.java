package com.my.target;

/**
 * The events of a shown ad.
 */
public final class AdEvents {

    private AdEvents() {
    }

    /**
     * Receives a shown ad's events.
     */
    public interface EventListener {
    }
}

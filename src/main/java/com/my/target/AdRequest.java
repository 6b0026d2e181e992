package com.my.target;

/**
 * A request for a slot's ads.
 */
public class AdRequest {

    /**
     * Receives the outcome of a request.
     */
    public interface RequestCallback {
    }
}

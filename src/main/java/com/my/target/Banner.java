package com.my.target;

/**
 * The banner data that a view shows.
 */
public interface Banner {
}

package com.my.target;

/**
 * A banner that a view shows.
 */
public interface Banner {
}

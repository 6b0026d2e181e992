package com.my.target;

/**
 * A banner that a view or listener is handed.
 */
public abstract class BaseBanner {
}

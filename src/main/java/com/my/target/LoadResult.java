package com.my.target;

/**
 * The outcome of a load.
 */
public class LoadResult {
}

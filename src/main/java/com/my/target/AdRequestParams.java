package com.my.target;

/**
 * The custom params a request carries.
 */
public class AdRequestParams {
}

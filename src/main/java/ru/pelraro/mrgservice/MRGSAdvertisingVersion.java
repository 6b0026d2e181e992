/*
 * Constant build, version and protocol strings; MRGSAdvertisingModule reports the first two.
 */
package ru.pelraro.mrgservice;

@Deprecated
public class MRGSAdvertisingVersion {

    public static final String FRAMEWORK_BUILD = "11339";
    public static final String FRAMEWORK_VERSION = "4.18.1";
    public static final String PROTOCOL_VERSION = "5.0";
}

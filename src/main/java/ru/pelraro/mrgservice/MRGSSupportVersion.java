package ru.pelraro.mrgservice;

/**
 * getVersionString joins these as version:build, giving "4.18.1:11339".
 */
@Deprecated
public class MRGSSupportVersion {
    /**
     Version of the framework.
     */
    public static final String FRAMEWORK_VERSION = "4.18.1";

    /**
     Version of this build of the framework.
     */
    public static final String FRAMEWORK_BUILD = "11339";

    /**
     The protocol version (used for sending data).
     */
    public static final String PROTOCOL_VERSION = "5.0";
}

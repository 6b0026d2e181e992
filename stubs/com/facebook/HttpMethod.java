// Stand-in for the Facebook SDK's HttpMethod (com.facebook), which is not served.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}

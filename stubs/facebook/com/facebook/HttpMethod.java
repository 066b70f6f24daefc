// Stand-in for the Facebook Android SDK: the Graph request method.
package com.facebook;

public enum HttpMethod {
    GET
}

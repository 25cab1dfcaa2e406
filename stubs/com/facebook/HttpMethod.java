package com.facebook;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public enum HttpMethod {
    GET, POST, DELETE
}

/*
 * Stand-in for OkGo's CacheMode (com.lzy.okgo.cache); the stand-in client caches nothing.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE, DEFAULT, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST
}

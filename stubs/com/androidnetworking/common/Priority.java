/* Stand-in for the networking library com.androidnetworking: the request priority the app passes. */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}

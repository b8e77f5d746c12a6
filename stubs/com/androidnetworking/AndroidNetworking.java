/*
 * Stand-in for the networking library com.androidnetworking, which no registry here serves.
 * Only the members the app calls: initialize(Context) and post(String).
 */
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}

// Stand-in for the Twitter sign-in SDK: the value a request ended with.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

/*
 * Stand-in for the maker's app library (com.cj.lib.app), which no registry serves: a request's answer.
 */
package com.cj.lib.app.net.http;

public interface RequestCallback<T> {

    void onResponse(boolean isSuccess, T result);
}

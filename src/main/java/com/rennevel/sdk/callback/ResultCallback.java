/*
 * Callback for one request: start, failure with its cause, or typed success.
 */
package com.rennevel.sdk.callback;

import com.rennevel.sdk.datas.results.base.Result;

public interface ResultCallback<T extends Result> {
    void onStart();

    void onFailure(Throwable e);

    void onSuccess(T result);
}

/*
 * Adapts the three-call ExecuteListener to a ResultCallback: start and failure pass straight
 * through, while success logs a non-null result and hands on only the result, dropping the code
 * and headers.
 */
package com.rennevel.sdk;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.others.LogTool;

/**
 * 处理网络回调
 * */
public class ExecuteImpl implements Executer.ExecuteListener {

    private static String TAG = ExecuteImpl.class.getSimpleName();

    private ResultCallback mCallback;

    public ExecuteImpl(ResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onFailure(Throwable e) {
        mCallback.onFailure(e);
    }

    @Override
    public void onStart() {
        mCallback.onStart();
    }

    @Override
    public void onSuccess(int code, Result result, Object headers) {
        if (result != null) {
            LogTool.debug(TAG, "ExecuteImpl onSuccess = " + result);
        }
        // A null result is still delivered as a success.
        mCallback.onSuccess(result);
    }

}

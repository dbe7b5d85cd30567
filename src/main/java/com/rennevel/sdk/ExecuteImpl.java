package com.rennevel.sdk;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.others.LogTool;

/**
 * 处理网络回调
 * */
public class ExecuteImpl implements Executer.ExecuteListener {

    private static String TAG = ExecuteImpl.class.getSimpleName();

    private ResultCallback mListner;

    public ExecuteImpl(ResultCallback listener) {
        this.mListner = listener;
    }

    @Override
    public void onFailure(Throwable arg0) {
        mListner.onFailure(arg0);
    }

    @Override
    public void onStart() {
        mListner.onStart();
    }

    @Override
    public void onSuccess(int arg0, Result result, Object arg2) {
        if (result != null) {
            LogTool.debug(TAG, "ExecuteImpl onSuccess = " + result);
        }
        mListner.onSuccess(result);
    }

}

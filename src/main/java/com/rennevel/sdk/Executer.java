/*
 * Sends a request through a BaseClient after a connectivity check and passes the answer through a
 * wrapper listener to the caller's ResultCallback, held in one shared ExecuteImpl. ParamsCallback
 * handles ordinary requests and, on session-invalid codes, logs in again with stored credentials
 * and replays the request. TokenCallback handles logins, storing the decrypted token, a time
 * offset and the account before reporting success.
 */
package com.rennevel.sdk;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;
import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.sdk.api.LoginApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.base.BaseClient;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.others.LogTool;
import com.rennevel.sdk.signing.AesUtil;

import okhttp3.Headers;

/**
 * 请求数据实现类
 */
public class Executer{
    public static final String TAG = "Executer";
    private BaseClient mClient;
    /**
     * Built once in the constructor; both wrappers finally report to it.
     */
    private ExecuteListener mListener;
    private Context mContext;

    public Executer(BaseClient client, Context context, ResultCallback callback) {//切记这里的请求结果回调是callback，接口中的回调接口是ExecuteListener
        this.mClient = client;
        this.mContext = context;
        mListener = new ExecuteImpl(callback);
    }

    public void execute(Object... params) {
        // Offline, the caller gets onFailure and a toast; onStart is never called and nothing is
        // sent.
        if (!BaseClient.getNetConnectState(mContext)) {
            mListener.onFailure(new Throwable("no net state"));
            Toast.makeText(mContext, "\u6c92\u6709\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            return;
        }

        // Start is signalled before the client is asked, so it precedes any result.
        mListener.onStart();
        //这里是真正请求数据了
        mClient.execute(new ParamsCallback(mListener, params), params);
    }

    /**
     * Same gate as execute, but session-invalid codes are not retried and a successful login
     * stores its token.
     */
    public void executeLogin(Object... params) {
        if (!BaseClient.getNetConnectState(mContext)) {
            mListener.onFailure(new Throwable("no net state"));
            Toast.makeText(mContext, "\u6c92\u6709\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            return;
        }
        mListener.onStart();
        mClient.execute(new TokenCallback(mListener), params);
    }

    public class TokenCallback implements ExecuteListener {
        ExecuteListener listener;

        public TokenCallback(ExecuteListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onFailure(Throwable e) {
            listener.onFailure(e);
        }

        @Override
        public void onStart() {
            listener.onStart();
        }

        @Override
        public void onSuccess(int code, Result result, Object responseHeaders) {
            LogTool.debug(TAG, "code = " + code);
            if (null != result) {
                try {
                    LogTool.debug(TAG, "onSuccess return + ");
                    // Any non-zero code skips the storing and still reaches the caller as a
                    // success.
                    if (result.getRetcode() == 0) {
                        try {
                            // A missing token-param header, or one that is not a number or is
                            // shorter than eight characters, makes parseLong or substring throw,
                            // which the catch turns into onFailure with no success call.
                            Headers headers = (Headers) responseHeaders;
                            String tokenParam = headers.get("token-param");
                            String tokenData = headers.get("token-data");
                            // For example, local time 5000 and header value 3000 store an offset
                            // of 2000.
                            BaseClient.setTimeOffset(
                                    mContext,System.currentTimeMillis() - Long.parseLong(tokenParam));
                            // The key repeats the header's first eight characters, so
                            // 1234567890123 gives 1234567812345678, which is 16 bytes; a failed
                            // decryption returns null, which is still saved.
                            String strTokenId = AesUtil.decrypt(tokenData,tokenParam.substring(0, 8)+tokenParam.substring(0, 8));
                            LEBOSmartPark.saveTokenId(strTokenId, mContext);
                            // getDefault runs first so the static context read by saveLogState is
                            // set; the first data item must be a ModelLogIn.
                            LEBOSmartPark.getDefault(mContext).saveLogState(((ModelLogIn) result.getData().get(0)).uname, ((ModelLogIn) result.getData().get(0)).pwd, ((ModelLogIn) result.getData().get(0)).id);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFailure(e);
                            return;
                        }
                    }
                    // The outer try also covers this call, so an exception in the caller's success
                    // handling becomes an onFailure.
                    listener.onSuccess(code, result, responseHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e);
                }
            } else {
                listener.onFailure(new Exception("没有登录信息"));
            }
        }
    }

    /**
     * Keeps the original arguments so the request can be replayed after an automatic login.
     */
    public class ParamsCallback implements ExecuteListener {
        ExecuteListener listener;
        Object[] params;

        public ParamsCallback(ExecuteListener listener, Object... params) {
            super();
            this.listener = listener;
            this.params = params;
        }

        @Override
        public void onFailure(Throwable e) {
            listener.onFailure(e);
        }

        @Override
        public void onStart() {
            listener.onStart();
        }

        @Override
        public void onSuccess(int code, final Result result, Object headers) {

            LogTool.debug(TAG, "Executor onSuccess");
            LogTool.debug(TAG, "code = " + code);
            if (null != result) {
                LogTool.debug(TAG, result.getData().toString());
            }

            if (null == result) {
                listener.onFailure(new Throwable("get failed"));
                return;
            }
            // Only 100401 to 100403 are intercepted; every other code, errors included, reaches
            // the caller unchanged.
            switch (result.getRetcode()) {
                // 登录状态无效时自动登录
                case 100401:
                case 100402:
                case 100403:
                    LoginApi loginApi = new LoginApi(mContext);
                    LEBOSmartPark.LogState logState = LEBOSmartPark.getDefault(mContext).getLogState();
                    loginApi.autoLogin(
                            logState.username,
                            logState.password,
                            DensityUtil.getEquipmentId(mContext), new ResultCallback<Result<ModelLogIn>>() {
                                @Override
                                public void onStart() {
                                    listener.onStart();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                      listener.onFailure(e);
                                }

                                @Override
                                public void onSuccess(Result<ModelLogIn> loginResult) {
                                    // Success replays through the outer execute, which rechecks
                                    // the network, calls onStart again and wraps the same params
                                    // anew.
                                    if (loginResult.getRetcode() == 0) {
                                        execute(params);
                                    } else {
                                        // 200008 also broadcasts the enforce-quit action; any
                                        // other non-zero code only fails.
                                        if (loginResult.getRetcode() == 200008) {
                                            Intent intent = new Intent(SystemMessageNotificationReceiver.ACTION_ENFORCE_QUIT);
                                            mContext.sendBroadcast(intent);
                                        }
                                        listener.onFailure(new Throwable("get failed"));
                                    }
                                }
                            });
                    // Returning keeps the intercepted result from also being delivered as a
                    // success.
                    return;
                default:
                    break;
            }

            listener.onSuccess(code, result, headers);
        }
    }

    public interface ExecuteListener {
        void onStart();

        void onSuccess(int code, Result result, Object headers);

        void onFailure(Throwable e);
    }
}

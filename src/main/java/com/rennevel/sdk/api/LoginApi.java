/*
 * Forwards version checks, logins and automatic logins to a new ModueLogIn built on the stored
 * context, without checking any argument.
 */
package com.rennevel.sdk.api;

import android.content.Context;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.moduels.ModueLogIn;

public class LoginApi {

    Context context;

    public LoginApi(Context context) {
        this.context = context;
    }

    public void getVersionNew(final ResultCallback<Result<ModelLogIn.ModelVersionNew>> rc) {
        new ModueLogIn(context).getVersionNew(rc);
    }

    /**
     * Executer's ParamsCallback calls this with the saved username and password when a request
     * comes back with a session-invalid code.
     */
    public void autoLogin(String userName, String password, String equipment, final ResultCallback<Result<ModelLogIn>> rc) {
        new ModueLogIn(context).autologin(userName, password, equipment, rc);
    }

    public void login(String userName, String password, String equipment, final ResultCallback<Result<ModelLogIn>> resultCallback) {
        new ModueLogIn(context).login(userName, password, equipment, resultCallback);
    }
}

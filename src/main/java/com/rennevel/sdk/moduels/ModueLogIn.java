/*
 * Handles shop sign-in and the version check. login and autologin build the same uname, pwd and
 * deviceid form and post it through executeLogin to two different endpoints, each returning a
 * ModelLogIn. getVersionNew differs from the other requests: it takes its whole URL from UrlUtil
 * at call time instead of a fixed path, and adds the installed app version to the query.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.sdk.Executer;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.LBClient;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.datas.urls.UrlUtil;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class ModueLogIn {

    Context mContext;

    public ModueLogIn(Context context) {
        mContext = context;
    }

    /**
     * 登录
     * @param username 用户名
     * @param password 密码
     * @param deviceid 设备id
     * @param callback
     */
    public void login(String username,String password,String deviceid, ResultCallback callback) {
        Executer executer = new Executer(new LBClient(mContext, logInService.class), mContext, callback);
        // The caller's username and password go out under the shorter field names uname and pwd.
        // All three values must be non-null, since Retrofit rejects null values in a field map.
        HashMap<String, String> map = new HashMap();
        map.put("uname", username);
        map.put("pwd", password);
        map.put("deviceid",deviceid);
        // login and autologin both use executeLogin, while every other request in these modules uses
        // execute. Keep the two login calls alike.
        executer.executeLogin(map);
    }

    public interface logInService {
        @POST("unvld/shop/login")
        @FormUrlEncoded
        Observable<Response<Result<ModelLogIn>>> post(@FieldMap HashMap<String, String> map);
    }

    /**
     * 获取最新版本号
     * @param callback
     */
    public void getVersionNew(ResultCallback callback) {
        // Because VersionNewService.get uses @Url, this string replaces the client's base URL for
        // this one call, and the version, type and cname queries are appended to it.
        String url = UrlUtil.getSystemUrl(mContext);
        // version comes from the installed app through DensityUtil, while type and cname are fixed
        // literals. All three follow the parameter order of VersionNewService.get.
        new Executer(new LBClient(mContext, VersionNewService.class), mContext, callback).execute(url,
                DensityUtil.getVersionName(mContext), "1","2");
    }

    public interface VersionNewService {
        @GET
        Observable<Response<Result<ModelLogIn.ModelVersionNew>>> get(@Url String url,
                                                   @Query("version") String version,
                                                   @Query("type") String type,
                                                   @Query("cname") String cname);
    }

    /**
     * 自动登录
     * @param username 用户名
     * @param password 密码
     * @param deviceid 设备id
     * @param callback
     */
    public void autologin(String username,String password,String deviceid, ResultCallback callback) {
        Executer executer = new Executer(new LBClient(mContext, autologinService.class), mContext, callback);
        // Builds exactly the same three fields as login; only the target path under unvld/shop
        // differs.
        HashMap<String, String> map = new HashMap();
        map.put("uname", username);
        map.put("pwd", password);
        map.put("deviceid",deviceid);
        executer.executeLogin(map);
    }

    public interface autologinService {
        @POST("unvld/shop/autologin")
        @FormUrlEncoded
        Observable<Response<Result<ModelLogIn>>> post(@FieldMap HashMap<String, String> map);
    }

}

/*
 * Holds one Retrofit instance shared by all clients and builds its OkHttp stack. An interceptor
 * adds headers to each request through attachAuth before it is sent. getDefaultClient builds the
 * instance lazily on the first call. relodClient replaces it outright, with body-level logging.
 * The class also offers network checks and a request time offset stored in preferences, and leaves
 * execute for subclasses to run a call and report to an ExecuteListener.
 */
package com.rennevel.sdk.clients.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.sdk.Executer;
import com.rennevel.sdk.LEBOSmartPark;
import com.rennevel.sdk.signing.RequestSigner;
import com.rennevel.sdk.datas.urls.UrlUtil;
import com.rennevel.sdk.others.LogTool;
import com.rennevel.sdk.others.PreferenceHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseClient {
    /**
     * Shared by every subclass; once set by getDefaultClient it stays in place until relodClient
     * replaces it.
     */
    private static Retrofit mClient;
    /**
     * Seconds, used for both connect and read timeouts.
     */
    private static long TIMEOUT = 60;
    private static final String TAG = "BaseClient";
    abstract public void execute(Executer.ExecuteListener handler, Object...params);

    /**
     * Called from the interceptor on every request; it returns a new Request rather than changing
     * the given one.
     */
    private static Request attachAuth(Request request, final Context context){

        LogTool.log(TAG, "url = " + request.url().toString());

        Request authorized=null;
        // URLs containing "/unvld/" get only the ring and version headers, with version prefix
        // "11-". All other URLs are signed and use prefix "12-".
        if (!request.url().toString().contains("/unvld/")){
            // The clock is shifted by the stored offset: with the clock at 1,000,000 ms and an
            // offset of 5,000, the timestamp is 995,000.
            long time= System.currentTimeMillis()-LEBOSmartPark.getTimeOffset(context);
            String auth= "timestamp="+time+"&token="+ LEBOSmartPark.getTokenId(context);
            // The same time value is both signed and sent in token-param, so the sign header and
            // token-param always carry the same timestamp.
            authorized = request.newBuilder()
                    .header("sign", RequestSigner.sign(auth))
                    .header("token-data", LEBOSmartPark.getDefault(context).getLogState().tokenData)
                    .header("token-param",time+"")
                    .header("Token-Ring", context.getResources().getString(R.string.token_ring))
                    .header("version","12-"+ DensityUtil.getVersionName(context))
                    .build();
        }else {
            authorized = request.newBuilder()
                    .header("Token-Ring", context.getResources().getString(R.string.token_ring))
                    .header("version","11-"+DensityUtil.getVersionName(context))
                    .build();
        }
        return authorized;

    }
    public static Retrofit getDefaultClient(final Context context) {
        // Only the first caller's context is captured by the interceptor; contexts passed on later
        // calls are ignored.
        if (mClient==null){

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT,TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request  request=chain.request();
                            request=attachAuth(request,context);

                            return chain.proceed(request);
                        }
                    })
                    // runs after the auth headers are attached, so only the request line is logged
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .build();
            mClient = new Retrofit.Builder()
                    .baseUrl(UrlUtil.getBaseUrlFromPropertie(context))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }

        return mClient;
    }
    /**
     * Rebuilds the client unconditionally; proxies already created from the previous instance keep
     * using it.
     */
    public static void relodClient(final Context context) {

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT,TimeUnit.SECONDS)
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request  request=chain.request();
                            request=attachAuth(request,context);



                            return chain.proceed(request);
                        }
                    })
                    .build();
            mClient = new Retrofit.Builder()
                    .baseUrl(UrlUtil.getBaseUrlFromPropertie(context))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();


    }
    /**
     * 判断当前是否有可用网络
     */
    public static boolean getNetConnectState(Context context) {
        // A null context, or no active network, yields false.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * wifi是否可用
     */
    public static boolean getWifiConnectState(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Checks the Wi-Fi network by type, whether or not it is the active one.
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static long getTimeOffset(final Context context) {
        // Defaults to 0 when nothing has been stored, so timestamps then use the plain device
        // clock.
        return PreferenceHelper.getPreferences(context).getLong("request_time_offset", 0);
    }
    public static void setTimeOffset(final Context context, long offset) {
        // commit writes synchronously, so the new offset is readable as soon as this returns.
        PreferenceHelper.getPreferences(context).edit().putLong("request_time_offset", offset).commit();
    }

}

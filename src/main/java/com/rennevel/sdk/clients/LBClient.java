/*
 * Runs one method of a Retrofit service interface by reflection and reports the result through an
 * Executer.ExecuteListener. The constructor builds a proxy for the interface from BaseClient's
 * shared Retrofit instance. execute finds the proxy method whose name matches the interface's
 * first declared method and whose parameter types equal the runtime classes of the arguments. It
 * invokes that method and subscribes to the returned Observable. The response or error is
 * delivered on the Android main thread.
 */
package com.rennevel.sdk.clients;

import android.content.Context;

import com.rennevel.sdk.Executer;
import com.rennevel.sdk.clients.base.BaseClient;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.others.LogTool;

import java.lang.reflect.Method;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LBClient extends BaseClient {
    private static final String TAG = "LBClient";
    Object mObject;
    Class<?> service;

    public LBClient(Context context, Class<?> service) {
        this.service = service;

        // The proxy is bound to the Retrofit instance at construction, so a later
        // BaseClient.relodClient does not affect clients already built.
        mObject = getDefaultClient(context).create(service);
    }

    @Override
    public void execute(final Executer.ExecuteListener handler, Object... params) {
        final Class<?> proxyClass = mObject.getClass();
        Class[] argTypes = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            // A null argument ends execute as a failure, since its class cannot be read.
            if (params[i] == null) {
                handler.onFailure(new Throwable("null param"));
                return;
            }
            // Types come from runtime classes, so an argument whose class differs from the
            // declared parameter type (a HashMap for a Map parameter, or an Integer for an int)
            // finds no method and fails below.
            argTypes[i] = params[i].getClass();
        }
        try {
            // An interface with no methods throws ArrayIndexOutOfBoundsException here, which the
            // catch below reports through onFailure.
            Method serviceMethod = service.getDeclaredMethods()[0];

            Method[] mds = proxyClass.getDeclaredMethods();
            if (mds == null || mds.length <= 0) {
                throw new Exception("no methods in service interface");
            }
            // only the first pass runs: the service method is invoked once
            for (int i = 0; i < mds.length; i++) {
                // getMethod needs an exact parameter-type match; a NoSuchMethodException ends in
                // onFailure.
                Method impMethod = proxyClass.getMethod(serviceMethod.getName(), argTypes);

                // The method must return an Observable, or the cast throws ClassCastException;
                // exceptions thrown by the invoked method arrive wrapped in
                // InvocationTargetException, and both go to onFailure.
                Observable<Response<Result>> observable = (Observable<Response<Result>>) impMethod.invoke(mObject, params);

                // The request runs on the io scheduler, and the handler is called on the main
                // thread.
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<Result>>() {
                            @Override
                            public void onCompleted() {
                                LogTool.log(TAG, "complented ");

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // Only transport or conversion failures reach here; with a
                                // Response wrapper, HTTP error codes still arrive through onNext.
                                handler.onFailure(e);

                            }

                            @Override
                            public void onNext(Response<Result> response) {
                                // For a non-2xx status the body is null and only the code and
                                // headers carry the outcome.
                                handler.onSuccess(response.code(), response.body(), response.headers());
                            }
                        });
                return;
            }
        } catch (Exception e) {
            handler.onFailure(e);
            e.printStackTrace();
        }

    }
}

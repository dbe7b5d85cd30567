/*
 * Runs one file upload: the constructor only stores the target URL, form parameters, file, context
 * and progress listener. execute then gets a UploadUtil from the context, registers the listener
 * on it and starts the upload, so the listener must be set before uploadFile runs for progress to
 * reach it.
 */
package com.rennevel.sdk.clients;

import android.content.Context;

import com.rennevel.sdk.clients.base.UploadUtil;
import com.rennevel.sdk.others.LogTool;

import java.io.File;
import java.util.Map;

public class FileClient {
    private static final String TAG = "PostClient";
    Context context;
    String url;
    UploadUtil.OnUploadProcessListener handler;
    Map<String, String> params;
    File file;

    public FileClient(String url, Map<String, String> params, File file, Context context, UploadUtil.OnUploadProcessListener handler) {

        this.url = url;
        this.params = params;
        this.handler = handler;
        this.file = file;
        this.context = context;
    }

    public void execute() {
        LogTool.log(TAG, "url = " + url);
        UploadUtil uploadUtil = UploadUtil.getInstance(context);
        // The listener is set on whatever instance getInstance returns, so it is set again on each
        // execute.
        uploadUtil.setOnUploadProcessListener(handler);
        // The file goes out under the form field name "pic", with params as the other fields.
        uploadUtil.uploadFile( file , "pic", url, params);
    }
}

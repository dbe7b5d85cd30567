/*
 * Uploads one file plus form fields as a multipart POST. getInstance hands out one process-wide
 * instance that holds the application context and a single listener. uploadFile checks the file
 * first, and toUploadFile then builds the body and sends it with BaseClient's call factory. It
 * reports initUpload, then onUploadProcess on success, and finally onUploadDone with one of the
 * three status codes.
 */
package com.rennevel.sdk.clients.base;

import android.content.Context;

import com.rennevel.sdk.others.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传：multipart/form-data POST，经由 BaseClient 的 OkHttp 客户端发出（带认证头），在后台线程执行，
 * 回调也在该线程上。
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    /** 上传成功 */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /** 文件不存在 */
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** 服务器出错 */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    /**
     * There is one instance per process, and the listener is a field on it, so setting a listener
     * from another screen replaces the earlier one for every later upload.
     */
    private static UploadUtil uploadUtil;
    private Context context;
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UploadUtil getInstance(Context context) {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil(context);
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * @param file       要上传的文件
     * @param fileKey    文件的表单字段名
     * @param requestUrl 上传地址
     * @param params     其余表单字段
     */
    public void uploadFile(final File file, final String fileKey, final String requestUrl, final Map<String, String> params) {
        // The listener is captured now, so an upload already under way keeps reporting to the
        // listener that was set when it began.
        final OnUploadProcessListener listener = onUploadProcessListener;
        // A missing file is reported synchronously on the calling thread with code 2, and no
        // thread is started.
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(file, fileKey, requestUrl, params, listener);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestUrl, Map<String, String> params, OnUploadProcessListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Form fields are added before the file part; with a null map only the file is sent.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(requestUrl).post(builder.build()).build();

        // The size in bytes is passed to both progress callbacks; progress is reported only at the
        // start and the end, never per chunk.
        int fileSize = (int) file.length();
        if (listener != null) {
            listener.initUpload(fileSize);
        }
        int code;
        String message;
        try {
            Response response = BaseClient.getDefaultClient(context).callFactory().newCall(request).execute();
            try {
                // The body is read before the status check; on a non-200 status it is replaced by
                // a message with the code, e.g. "上传失败：code=500".
                message = response.body() == null ? "" : response.body().string();
                if (response.code() == 200) {
                    code = UPLOAD_SUCCESS_CODE;
                    if (listener != null) {
                        listener.onUploadProcess(fileSize);
                    }
                } else {
                    code = UPLOAD_SERVER_ERROR_CODE;
                    message = "上传失败：code=" + response.code();
                }
            } finally {
                // Closing in finally releases the connection even if reading the body throws.
                response.close();
            }
        } catch (IOException e) {
            // Any I/O failure, including a failed body read, becomes code 3 with the exception's
            // message.
            e.printStackTrace();
            code = UPLOAD_SERVER_ERROR_CODE;
            message = "上传失败：" + e.getMessage();
        }
        LogTool.log(TAG, "upload done, code = " + code);
        if (listener != null) {
            listener.onUploadDone(code, message);
        }
    }

    /**
     * 上传过程回调
     */
    public interface OnUploadProcessListener {
        /**
         * 开始上传
         * @param fileSize 文件大小
         */
        void initUpload(int fileSize);

        /**
         * 已上传的大小
         * @param uploadSize
         */
        void onUploadProcess(int uploadSize);

        /**
         * 上传结束
         * @param responseCode 1 为成功
         * @param message      成功时为服务器返回的内容
         */
        void onUploadDone(int responseCode, String message);
    }
}

/*
 * Writes a bitmap to a file path as PNG and reports whether the write finished without an
 * IOException.
 */
package com.rennevel.lebobussiness.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static boolean saveBitmap(Bitmap bitmap, String path, Context context){
        boolean result = false;
        File file = new File(path);
        if (!file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not lower image quality; the whole
            // image is encoded in memory before the file is opened.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            byte[] bitmapdata = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

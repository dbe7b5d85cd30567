/*
 * Renders text as a QR code bitmap with ZXing and writes bitmaps as PNG files to a path from
 * AppApplication.buildFilePath. Both save methods name the file "share" plus the current
 * milliseconds, write only when external storage is mounted, and report failure instead of
 * throwing. The gallery variant also broadcasts a media scan of the new file.
 */
package com.rennevel.lebobussiness.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.rennevel.lebobussiness.AppApplication;

import java.io.File;
import java.io.FileOutputStream;

public final class QrCodeUtils {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	public static Bitmap generateQrCode(String url, int width, int height) throws WriterException {
		Bitmap b  = null;
		BitMatrix bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height);
		int matrixWidth = bitMatrix.getWidth();
		int matrixHeight = bitMatrix.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeight];
		// Fills the pixel array row by row, opaque black where the matrix bit is set and opaque
		// white elsewhere, then copies it into an ARGB_8888 bitmap of the requested size.
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				if (bitMatrix.get(x, y))
					pixels[y * width + x] = BLACK;
				else
					pixels[y * width + x] = WHITE;
			}
		}
		b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		return b;
	}


	public static Boolean saveBitmapToGallery(Bitmap b,Context context) {
		String savePath="";
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			// The timestamp in the name keeps repeated saves from reusing one file.
			savePath = AppApplication.buildFilePath("share" +System.currentTimeMillis() + ".png");
		}else {
			return false;
		}
		try {
			File file=new File(savePath);
			FileOutputStream outputStream=new FileOutputStream(file);
			try {
				b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		}catch (Exception e){
			e.printStackTrace();
			return  false;
		}
		// 最后通知图库更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(savePath));
		intent.setData(uri);
		// The media scanner broadcast lets the gallery list the new file; it is sent only after
		// the stream closed without error.
		context.sendBroadcast(intent);
		return  true;
	}

	/**
	 * Returns the saved path. Returns "" when external storage is not mounted or the write fails.
	 */
	public static String saveBitmapToCachePath(Bitmap b,Context context){
		String savePath="";
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			savePath = AppApplication.buildFilePath("share" +System.currentTimeMillis() + ".png");
		}else {
			return "";
		}
		try {
			File file=new File(savePath);
			FileOutputStream outputStream=new FileOutputStream(file);
			try {
				b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
		return savePath;
	}
}

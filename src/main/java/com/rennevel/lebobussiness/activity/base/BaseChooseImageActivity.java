/*
 * Lets a subclass get an image from the gallery or the camera, optionally cropped, and saved to
 * one file. showChooseImageDialog builds the target path, stores it in the "share"
 * SharedPreferences and starts either a pick (request 1) or a capture into that path (request 2).
 * onActivityResult first reloads that path, because the field can be lost if the activity is
 * recreated while the other app is in front. Without cropping, the image is reduced to
 * maxImageSize, rotated by its EXIF orientation, saved over the path and passed to onImageSelected
 * or onPhotoTaken. With cropping, request 3 returns the cropped bitmap, and pendingAction decides
 * which callback receives it.
 */
package com.rennevel.lebobussiness.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.constants.StoragePaths;
import com.rennevel.lebobussiness.util.BitmapSaver;
import com.rennevel.lebobussiness.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * StoragePaths supplies constants such as PICTURE_DIR without qualification. maxImageSize limits
 * both sides of a delivered bitmap, and the order of dialogItems must match the dialog indices: 0
 * for the gallery, 1 for the camera.
 */
public abstract class BaseChooseImageActivity extends BaseActivity implements StoragePaths {

    /** The size of the image that be show */
    public static int maxImageSize = 300;

    /** Dialog的Items */
    public static String dialogItems[] = {"相册", "拍照"};

    /** 图片路径 */
    private String imagePath;

    /** 当前动作：1 选择图片，2 拍照，-1 无动作 */
    public int pendingAction = -1;

    /**
     * This permission request code is separate from the activity-result request codes used below.
     */
    private void requestCameraPermission() {
        requestPermissionsIfNeeded(1, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * EXIFINTERFACE:这个类提供了读取JPEG image中EXIF tags的途径（在jpeg中定义的一种文件交 换格式，
     * 用以解决数字相机因为文字说明不统一而使照片文件无法阅读的问题）
     *
     * @param path 图片的路径
     * @return 返回被选择的图片的度数，例如90度
     */
    public static int readRotationDegree(String path) {
        // Maps the EXIF orientation tag to the degrees needed to turn the image upright: 0, 90,
        // 180 or 270. Flipped, normal or missing orientations give 0, as does a file that cannot
        // be read.
        int degree = 0;

        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                    .ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm 需要旋转的图片
     * @param angle 旋转的角度
     * @return 返回旋转后的图片
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bm) {

        // 旋转图片动作
        Matrix matrix = new Matrix();
        // Rotating about the origin is enough because createBitmap fits the result to the
        // transformed bounds. A 90 or 270 turn swaps width and height, so 300×200 becomes 200×300.
        matrix.postRotate(angle);
        System.out.println("angle2 = " + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);
    }

    /**
     * 将byte[]类型的数据转化为bitmap
     *
     * @param data 需要转换的byte[]类型的数据
     * @param opts 转换的属性参数
     * @return 返回byte[]转换成bitmap的位图
     */
    public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options opts) {
        // Null data gives null, and BitmapFactory also returns null for bytes it cannot decode, so
        // the result can be null either way.
        if (data == null) {
            return null;
        }

        Bitmap bm;
        if (opts != null) {
            bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        else {
            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bm;
    }

    /**
     * 将输入流转化为byte[]类型的字节
     *
     * @param inStream 需要转换的输入流
     * @return 返回byte[]类型的字节
     * @throws IOException
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
        // so the caller's input stream is consumed and closed.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();

        return data;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, so the path is stored
     * before the user picks a source.
     */
    private boolean savePathTemp(String path) {
        SharedPreferences preferences = getSharedPreferences("share", MODE_PRIVATE);
        return preferences.edit()
                .putString("path_temp", path)
                .commit();
    }

    /**
     * Returns the last path stored by savePathTemp. onActivityResult reads it at its top and again
     * several times within.
     */
    private String getPathTemp() {
        return getSharedPreferences("share", MODE_PRIVATE)
                .getString("path_temp", "");
    }

    /**
     * 显示选择图片dialog
     */
    public void showChooseImageDialog(final Activity activity, final String fileName, final int
            requestCode) {
        // The permission request does not wait for an answer, so the dialog appears whether or not
        // camera access has been granted yet.
        requestCameraPermission();

        // 如果相册里文件夹不存在，则创建
        if (!FileUtils.fileExists(PICTURE_DIR)) {
            AppApplication.createDirectories();
        }

        // Every later step uses this one path: the copied gallery image, the camera output and the
        // saved crop.
        imagePath = AppApplication.buildFilePath(fileName);
        // Dialog
        if (requestCode == 1) {
            // 创建对话框
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.choose_pic)
                    .setItems(dialogItems, new DialogInterface.OnClickListener() {
                        // which is the index into dialogItems: 0 picks from the gallery, 1
                        // captures with the camera.
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            switch (which) {
                                // 从相册
                                case 0:
                                    dialog.dismiss();
                                    // 动作：选择图片
                                    pendingAction = 1;
                                    // A pick on the external images collection. The result carries
                                    // the chosen image's content URI, read later through
                                    // data.getData().
                                    intent = new Intent(Intent
                                            .ACTION_PICK, null);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intent, 1);
                                    break;

                                // 从系统camera
                                case 1:
                                    dialog.dismiss();
                                    // 动作：拍照
                                    pendingAction = 2;

                                    // The camera writes the full-size photo straight to imagePath
                                    // through a FileProvider URI, and the read-grant flag lets the
                                    // camera app open it. getUriForFile throws
                                    // IllegalArgumentException if this authority is not configured
                                    // for that file.
                                    File file = new File(imagePath);
                                    Uri uri = FileProvider.getUriForFile(BaseChooseImageActivity.this, "com.rennevel.takephoto.fileprovider", file);
                                    intent = new Intent();
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, 2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.app_cancel, null)
                    .create();
            dialog.show();
        }
        // 保存临时路径
        savePathTemp(imagePath);
    }

    /**
     * 处理图片选择
     */
    public abstract void onImageSelected(Bitmap bitmap, File file);

    /**
     * 剪裁图片
     */
    public void cropImage(Uri uri) {
        // Starts the system crop action on uri with a 1:1 frame and output sent back to the same
        // uri. The result arrives as request 3, where the bitmap in the "data" extra is the one
        // used.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.setDataAndType(uri, "image/*");
        // 调用系统剪裁图片
        intent.putExtra("crop", "true");
        // 设置剪裁框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("output", uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 拍照后要处理
     */
    public abstract void onPhotoTaken(Bitmap bitmap, File file);

    /**
     * 判断是否剪裁图片
     */
    public abstract boolean isCropEnabled();

    // - 获取选择的图片或拍摄的照片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the path first, since imagePath may be gone if the activity was recreated while
        // the other app was in front.
        imagePath = getPathTemp();
        switch (requestCode) {
            case 1: // 从相画库获取图片
                try {
                    // A cancelled pick returns no data, and this branch ends with a failure toast.
                    if (data == null) {
                        Toast.makeText(getApplicationContext(), R.string.get_pic_fail, Toast
                                .LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (isCropEnabled()) {
                        // The gallery's own URI goes to the cropper, and the cropped bitmap is
                        // saved to imagePath later under request 3.
                        cropImage(data.getData());
                    }
                    else {
                        Uri originalUri = data.getData();
                        byte[] buffer = readStream(getContentResolver().openInputStream(Uri.parse
                                (originalUri.toString())));
                        // The picked image is first written to the temp path as it is, so the
                        // rotation is read from its own orientation tag.
                        FileOutputStream out = new FileOutputStream(getPathTemp());
                        out.write(buffer);
                        out.close();
                        int degree = readRotationDegree(getPathTemp());
                        Bitmap bitmap = decodeBitmap(buffer, null);
                        // extractThumbnail scales and centre-crops to exactly maxImageSize on both
                        // sides and recycles the input, so a 1200×800 picture becomes 300×300.
                        // Images within 300 on both sides keep their size.
                        if (bitmap.getWidth() > maxImageSize || bitmap.getHeight() >
                                maxImageSize) {
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxImageSize,
                                    maxImageSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                        // The scaled bitmap, turned upright, overwrites the temp path.
                        bitmap = rotateBitmap(degree, bitmap);
                        // The result of saveBitmap decides between delivery and a failure toast.
                        // The file passed on is the saved temp path.
                        if (BitmapSaver.saveBitmap(bitmap, getPathTemp(), getApplicationContext())) {
                            File file = new File(getPathTemp());
                            onImageSelected(bitmap, file);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), R.string.get_pic_fail, Toast
                                    .LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.get_picter_fail, Toast
                            .LENGTH_SHORT)
                            .show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.get_picter_fail, Toast
                            .LENGTH_SHORT)
                            .show();
                }

                break;

            case 2: // 调用照相机
                try {
                    // A cancelled camera wrote no photo: nothing to crop or deliver.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    if (isCropEnabled()) {
                        // The camera already wrote to the temp path, so the cropper gets a
                        // FileProvider URI for that same file.
                        File file = new File(getPathTemp());
                        Uri cropUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.rennevel.takephoto.fileprovider", file);

                        cropImage(cropUri);
                    }
                    else {
                        // Decodes the full-size photo from disk before shrinking it. If decodeFile
                        // returns null, the size check throws and the catch below shows the
                        // failure toast.
                        Bitmap bitmap = BitmapFactory.decodeFile(getPathTemp());
                        if (bitmap.getWidth() > maxImageSize || bitmap.getHeight() >
                                maxImageSize) {
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxImageSize,
                                    maxImageSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                        // Turned upright by the camera's orientation tag before the scaled bitmap,
                        // which has none, overwrites the camera's file.
                        bitmap = rotateBitmap(readRotationDegree(new File
                                (getPathTemp()).getAbsolutePath()), bitmap);
                        if (BitmapSaver.saveBitmap(bitmap, getPathTemp(), getApplicationContext())) {
                            onPhotoTaken(bitmap, new File(getPathTemp()));
                        }
                        else {
                            Toast.makeText(getApplicationContext(), R.string.get_pic_fail, Toast
                                    .LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.get_picter_fail, Toast
                            .LENGTH_SHORT)
                            .show();
                }

                break;

            case 3:// 取得剪裁后的图片
                try {

                    // A null result, missing extras or a failed save all skip delivery without a
                    // toast.
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop activity returns the cropped image in the "data" extra, and
                            // it is saved to imagePath before delivery.
                            Bitmap bitmap = extras.getParcelable("data");
                            if (BitmapSaver.saveBitmap(bitmap, imagePath, getApplicationContext())) {
                                // pendingAction, set when a dialog item was chosen, routes the
                                // result: 1 goes to onImageSelected and 2 to onPhotoTaken, while
                                // -1 saves the file without calling either.
                                switch (pendingAction) {
                                    // 选择图片
                                    case 1:
                                        onImageSelected(bitmap, new File(imagePath));
                                        break;
                                    // 拍照
                                    case 2:
                                        onPhotoTaken(bitmap, new File(imagePath));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.get_picter_fail, Toast
                            .LENGTH_SHORT)
                            .show();
                }

                break;
            default:
                break;
        }

        // Passes results on, so request codes not handled here still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

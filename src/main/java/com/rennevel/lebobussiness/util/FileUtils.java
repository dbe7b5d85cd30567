package com.rennevel.lebobussiness.util;

import java.io.File;

public class FileUtils {
    /**
     * 判断文件/目录是否存在
     *
     * @param path 文件或目录路径
     * @return boolean 存在true，不存在false
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }


    /**
     * 创建目录
     *
     * @param path 目录地址
     * @return boolean 判断变量，创建成功true，创建失败false
     */
    public static boolean makeDirectory(String path) {
        File file = new File(path);
        // mkdir creates only the last path segment. It returns false if the parent is missing or
        // the directory already exists.
        return file.mkdir();
    }

}

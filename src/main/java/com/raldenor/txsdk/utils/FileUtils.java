package com.raldenor.txsdk.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 把BASE64数据解码后写入文件，父目录不存在时创建
     */
    public static void writeFileByString(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            MyLogger.e("写入文件失败: " + path + " " + e.getMessage());
        }
    }
}

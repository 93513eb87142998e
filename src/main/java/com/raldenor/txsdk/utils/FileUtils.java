/*
 * File helpers that delete a file tree recursively and write Base64-decoded bytes to a path.
 */
package com.raldenor.txsdk.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 删除文件，目录连同其中的文件和子目录一起删除
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children are
        // deleted first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 把BASE64数据解码后写入文件，父目录不存在时创建
     */
    public static void writeFileByString(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so no directory is made.
        if (parent != null) {
            parent.mkdirs();
        }
        // Creates or truncates the file; an IOException is only logged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            MyLogger.e("写入文件失败: " + path + " " + e.getMessage());
        }
    }
}

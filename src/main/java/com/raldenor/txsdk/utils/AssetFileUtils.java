/*
 * Reads a text file from the app's assets as a list of its lines.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetFileUtils {

    /**
     * 按行读取assets下的文本文件，charsetName为空时使用UTF-8
     */
    public static List<String> readFileToString(Context context, String fileName, String charsetName) {
        List<String> lines = new ArrayList<String>();
        // A null charset name falls back to UTF-8.
        String charset = charsetName == null ? "UTF-8" : charsetName;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), charset))) {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // On a read failure the error is logged and the lines read so far are returned, which
            // may be none.
            MyLogger.e("读取文件失败: " + fileName);
        }
        return lines;
    }
}

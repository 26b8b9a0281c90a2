/*
 * Writes a string to a file as UTF-8, creating missing parent folders, and reports success as a
 * boolean instead of throwing.
 */
package org.lorralix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 *
 */
public class FileUtils {

    /**
     * 以UTF-8写入文本，append为true时追加到文件末尾
     *
     * @return 是否成功
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            // The mkdirs result is ignored; if the folder still can't be made, opening the stream
            // throws and the method returns false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            // Null content writes nothing, which with append false still empties the file.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            DMImageTool.close(out);
        }
    }
}

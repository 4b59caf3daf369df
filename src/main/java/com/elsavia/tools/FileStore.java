/*
 * Reads and writes a whole file as UTF-8 text. A failed read returns the caller's default value,
 * and a failed write only logs a line.
 */
package com.elsavia.tools;

import com.elsavia.common.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileStore {

    public static String read(String path, String defaultValue) {
        File file = new File(path);
        // The buffer is sized to the file's length up front. A missing file has length 0 and fails
        // to open, so the default value is returned.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return defaultValue;
        }
    }

    public static void write(String path, String value) {
        File file = new File(path);
        // Parent directories are created first, so writing into a new folder works. The stream
        // replaces any content the file already had.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.log("write fail: " + e);
        }
    }
}

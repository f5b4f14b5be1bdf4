/*
 * Reads a whole file or stream into memory in 8 KB chunks; readFile then decodes the bytes as
 * UTF-8.
 */
package com.bugtags.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String readFile(String path) throws IOException {
        return new String(readBytes(path), "UTF-8");
    }

    public static byte[] readBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return readStream(in);
        } finally {
            // Closes the file even when reading throws.
            in.close();
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream and blocks otherwise, so with an 8192-byte
        // buffer the loop ends only at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

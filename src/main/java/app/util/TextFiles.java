/*
 * Gives whole-file reads and writes that never throw IOException but print it instead; a null from
 * readText marks a failure.
 */
package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files. Failures are printed, not thrown.
 */
public class TextFiles {
    public TextFiles(Context context) {
    }

    /**
     * Returns null when the file can't be read.
     */
    public String readText(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies through an 8 KB buffer until read returns -1 at the end of the file.
            while((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also gives null; pass "UTF-8" to read back what writeText wrote.
            return out.toString(charset);
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file.
     */
    public void writeText(String path, String text) {
        // FileOutputStream truncates an existing file, so a failed write can leave it empty or
        // partly written.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}

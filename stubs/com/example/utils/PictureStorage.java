// Stand-in for the face library's picture store (com.example.utils.PictureStorage): named byte
// files in one folder on external storage.
package com.example.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureStorage {

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "FacePictures");
    }

    /** Stores the bytes under the name, replacing an earlier file; failures are only logged. */
    public static void save(String name, byte[] data) {
        File dir = folder();
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** The bytes stored under the name, or null when there are none. */
    public static byte[] load(String name) {
        File file = new File(folder(), name);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

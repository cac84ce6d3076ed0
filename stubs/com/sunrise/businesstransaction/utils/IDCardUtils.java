// Stand-in for the POS library's file helper: copies a stream to a file.
package com.sunrise.businesstransaction.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IDCardUtils {

    public static void copy(InputStream in, String path) throws IOException {
        try (InputStream is = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

// Stand-in for the ID-photo decoder library: checks its data files, decodes nothing.
package com.ivsign.android.IDCReader;

import java.io.File;

public class IDCReaderSDK {

    /** 0 when dir holds base.dat and license.lic, else -1. */
    public static int wltInit(String dir) {
        return new File(dir, "base.dat").isFile() && new File(dir, "license.lic").isFile() ? 0 : -1;
    }
}

// Stand-in for the runtime-permission library's (obfuscated) permission groups.
package com.yanzhenjie.permission;

import android.Manifest;

public final class c_2 {
    /** Camera. */
    public static final String[] b = {Manifest.permission.CAMERA};
    /** Location. */
    public static final String[] d = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Microphone. */
    public static final String[] e = {Manifest.permission.RECORD_AUDIO};
    /** Phone. */
    public static final String[] f = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};
    /** Storage. */
    public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private c_2() {
    }
}

// Stand-in for the runtime-permission library's (obfuscated) result listener.
package com.yanzhenjie.permission;

import java.util.List;

public interface d_2 {
    /** All asked permissions are granted. */
    void a(int requestCode, List<String> grantPermissions);

    /** Some asked permissions are denied (the list holds those). */
    void b(int requestCode, List<String> deniedPermissions);
}

// Stand-in for the unified identity-verification screen (sign-in): verifies nothing, answers cancelled.
package com.huawei.jssdk.business.main;

import android.app.Activity;
import android.os.Bundle;

public class VerifyMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

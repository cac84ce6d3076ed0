// Stand-in for the QR library's camera scan screen. No camera decoding here: the code's text is
// typed into a field. OK returns result_type 1 with result_string; an empty field returns
// result_type 2 (nothing decoded); back returns RESULT_CANCELED without extras.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeText = new EditText(this);
        codeText.setHint("QR code text");
        layout.addView(codeText);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(codeText.getText().toString());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /** Ends the scan with the decoded text; empty or null means nothing was decoded. */
    public void finishWith(String text) {
        Intent data = new Intent();
        if (text == null || text.length() == 0) {
            data.putExtra("result_type", RESULT_FAILED);
            data.putExtra("result_string", "");
        } else {
            data.putExtra("result_type", RESULT_SUCCESS);
            data.putExtra("result_string", text);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}

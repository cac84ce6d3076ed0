// Stand-in for the TakePhoto library's picker interface (com.jph.takephoto.app.TakePhoto).
package com.jph.takephoto.app;

import android.content.Intent;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Opens the system gallery to pick up to limit images. */
    void onPickMultiple(int limit);

    /** To be called from the host activity's onActivityResult; ignores other request codes. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}

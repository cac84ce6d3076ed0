package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 人脸拍照：用前置摄像头拍一张照片，存为 DCIM/Camera/FsopFacePhoto.jpg，
 * 由 CustomWebView 在返回后读取并提交人脸比对。
 */
public class FsopFaceActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photo = new File(dir, "FsopFacePhoto.jpg");
		if (photo.exists()) {
			photo.delete();
		}
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// a content URI: file:// is refused on API 24+ (as the page's own camera, PublicJavaScriptInterface)
		capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 请求使用前置摄像头
		capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
		try {
			startActivityForResult(capture, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE) {
			setResult(resultCode);
			finish();
		}
	}
}

package com.example.face_lib;

import android.util.Log;

public class FaceHandler {
	
	static{
		// Libraries load in this order at first use of the class.
		System.loadLibrary("detect");
		System.loadLibrary("opencv_java");
	}
	
	private long nativeHandle = 0;
	public FaceHandler(byte[] model_1, byte[] model_2, byte[] model_3,
	                   byte[] model_4, byte[] model_5, byte[] model_6){
		// The handle is an int result widened to long.
		nativeHandle = FACE_load_model(model_1, model_2, model_3,
				model_4, model_5, model_6);
		// This calls FACE_load_model a second time, so the models are loaded twice per
		// construction.
		Log.i("Application", "Init done." + FACE_load_model(model_1,model_2,model_3,model_4,model_5,model_6));
	}
	public static native int FACE_load_model(byte[] model_1, byte[] model_2, byte[] model_3,
	                                             byte[] model_4, byte[] model_5, byte[] model_6);
	
	public static native void FACE_detect_init();

	public static native int  FACE_detect(byte[] img_data, int[] landmark);
	public static native int EXFACE_ready_to_judge(byte[] img_data, int px);
	public static native int EXFACE_judge_action(byte[] img_data, int px);
	public static native int EXFACE_judge_front(byte[] img_data, double[]scores, int countnum);
}

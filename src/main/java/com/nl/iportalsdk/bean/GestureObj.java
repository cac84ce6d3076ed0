/*
 * Public-field holder pairing an Android gesture with a name and a bitmap.
 */
package com.nl.iportalsdk.bean;

import android.gesture.Gesture;
import android.graphics.Bitmap;

public class GestureObj {

	public String name;
	public Gesture gesture;
	public Bitmap bitmap;
}

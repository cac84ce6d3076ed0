/*
 * Computes decode sample sizes and scale factors that fit a source image to a target area or to
 * the device's maximum texture size. computeTargetSize turns an ImageAware into a target, using a
 * supplied maximum for any dimension it cannot report; the other methods then compare source and
 * target per ScaleType, where FIT_INSIDE keeps the whole image inside the target and CROP makes it
 * cover the target.
 */
package com.c.a.util;

import android.opengl.GLES10;

import com.lib.imageloader.core.model.ImageSize;
import com.lib.imageloader.core.model.ScaleType;
import com.c.a.b.target.ImageAware;

/**
 * Provides calculations with image sizes, scales. 
 * @see ImageSize
 * @see ScaleType
 * 
 */
public final class ImageSizeUtils {

	/**
	 * 设备支持的最大纹理尺寸，至少为2048
	 */
	private static ImageSize maxBitmapSize;
	
	static {
		int[] maxTextureSize = new int[1];
		// Both dimensions are built from the same reported value, and whatever the query leaves in
		// the array, the max() calls keep each bound at 2048 or more.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);//获取最大纹理尺寸
		int maxWidth = Math.max(maxTextureSize[0], 2048);
		int maxHeight = Math.max(maxTextureSize[0], 2048);
		maxBitmapSize = new ImageSize(maxWidth, maxHeight);
	}

	/**
	 * Computes image sample size. It's used for loading of large images into memory.<br />
	 * 加载大图片时才用到 
	 *
	 * 保证解码后的图片不超过最大纹理尺寸
	 * 
	 */
	public static int computeMinSampleSize(ImageSize srcSize) {
		
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = maxBitmapSize.getWidth();
		int targetHeight = maxBitmapSize.getHeight();
		
		// Example: 5000x3000 against 2048x2048 gives ceil(2.44)=3 and ceil(1.46)=2, so the result
		// is 3.
		int widthScale = (int) Math.ceil((float) width/ targetWidth);// 加载大图片时才用到 
		int heightScale = (int) Math.ceil((float) height/ targetHeight);// 加载大图片时才用到
		
		int ceil = Math.max(widthScale, heightScale);
		
		return ceil;
	}

	/**
	 *  计算bilmap和imagView的大小比率
	 */
	public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, ScaleType scaleType, boolean powerOf2Scale) {
		
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		
		int widthScale = width/targetWidth;
		int heightScale = height/targetHeight;
		 
		int scale = 1;
		switch (scaleType) {
		case FIT_INSIDE:
			//保证缩放后的图片完全放入目标区域
			if (powerOf2Scale) {
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				// Example: 4000x3000 into 1000x1000 gives halves 2000x1500; the loop doubles to 2
				// and 4, then stops at 500x375, returning 4. The CROP loop below stops at 2,
				// because 750 < 1000.
				while (halfWidth / scale >= targetWidth || halfHeight / scale >= targetHeight) { // ||
					scale *= 2;
				}
			} else {
				// Integer division: for 4000x3000 into 1000x1000 the ratios are 4 and 3, giving 4
				// here and 3 for CROP.
				scale = Math.max(widthScale,heightScale);// max
			}
			break;
		case CROP:
			//保证缩放后的图片覆盖目标区域
			if (powerOf2Scale) {
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				while (halfWidth / scale >= targetWidth && halfHeight / scale >= targetHeight) { // &&
					scale *= 2;
				}
			} else {
				scale = Math.min(widthScale,heightScale);// min
			}
			break;
		}

		// A source smaller than the target gives 0 from integer division, which is raised to 1;
		// scale types other than the two cases also keep 1.
		if (scale < 1) {
			scale = 1;
		}
		return scale;
	}

	/**
	 * 根据ImageAware的宽高计算目标大小
	 */
	public static ImageSize computeTargetSize(ImageAware imageAware, ImageSize maxImageSize) {
		int width = imageAware.getWidth();
		//如果返回大小小于等于0，则使用最大尺寸
		if (width <= 0) width = maxImageSize.getWidth();

		int height = imageAware.getHeight();
		if (height <= 0) height = maxImageSize.getHeight();

		return new ImageSize(width, height);
	}

	/**
	 * 计算源图片缩放到目标大小的比例因子
	 */
	public static float computeScale(ImageSize srcSize, ImageSize targetSize, ScaleType scaleType, boolean powerOf2Scale) {
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		
		float scaleX = (float)width/targetWidth;
		float scaleY = (float)height/targetHeight;
		
		// Only one target side is recomputed from the source aspect ratio. Example: 4000x3000 into
		// 1000x1000 gives scaleX 4 and scaleY 3; FIT_INSIDE sets targetHeight to 750, while CROP
		// takes the else branch and sets targetWidth to 1333.
		if ((scaleType == ScaleType.FIT_INSIDE && scaleX >= scaleY) || (scaleType == ScaleType.CROP && scaleX < scaleY)) { // FIT_INSIDE && scaleX>=scaleY or CROP && scaleX<scaleY
			targetHeight = (int) (height / scaleX);
		} else { // FIT_INSIDE && scaleX<scaleY or CROP && scaleX>=scaleY
			targetWidth = (int) (width / scaleY);
		}
		float multiplier;
		// Without powerOf2Scale the multiplier stays 1 unless both sides shrink, so the image is
		// not enlarged (4000x3000 to 1000x750 gives 0.25). With it, any change in both sides
		// counts, so 500x500 into 1000x1000 gives 2.0.
		if ((!powerOf2Scale && targetWidth < width && targetHeight < height) || (powerOf2Scale && targetWidth != width && targetHeight != height)) {
			multiplier = (float) targetWidth / width;
		} else {
			multiplier = 1;
		}
		return multiplier;
	}
}

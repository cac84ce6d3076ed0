/*
 * Adapts an ImageView to the ImageAware contract through a weak reference, so holding this wrapper
 * does not keep the view reachable. Every accessor first dereferences viewRef and gives a neutral
 * result (0, null or false) once the view has been collected. Size queries try the laid-out size,
 * then the layout parameters, then the view's max-size field read by reflection, so a target size
 * can be found before layout has happened.
 */
package com.c.a.b.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lib.imageloader.core.model.ScaleType;
import com.c.a.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 *
 * 包裹{@link ImageView}的{@link ImageAware}的实现，通过{@link WeakReference}持有指定的{@link ImageView ImageView}
 */
public class ImageViewAware implements ImageAware {

    /**
     * Weak so that an object holding this wrapper does not keep a discarded view, and what it
     * references, in memory; get() returns null once the view is collected.
     */
    protected Reference<ImageView> viewRef;
    /**
     * When false, the measured size is never read and sizing starts from the layout parameters.
     */
    protected boolean checkActualSize;

    /**
     * 包裹一个视图 {@link ImageView}这个类构造函数会设置 {@link #checkActualSize} 标识为 {@code true }
     */
    public ImageViewAware(ImageView imageView) {
        this(imageView, true);
    }

    /**
     * 包裹一个视图 {@link ImageView ImageView}
     *
     * @param imageView       {@link ImageView ImageView}
     * @param checkActualSize {@code true}时，若布局宽高不是WRAP_CONTENT，则使用
     * {@link ImageView#getWidth() getWidth()} /
     * {@link ImageView#getHeight() getHeight()} 返回的实际大小
     */
    public ImageViewAware(ImageView imageView, boolean checkActualSize) {
        super();
        viewRef = new WeakReference<ImageView>(imageView);
        this.checkActualSize = checkActualSize;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 返回控件的宽度，无效时依次使用布局参数和mMaxWidth
     */
    @Override
    public int getWidth() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int width = 0;
            // The measured width is read only when checkActualSize is on and the width is not
            // WRAP_CONTENT; a view that has not been laid out yet reports 0 here and falls
            // through.
            if (checkActualSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth();
            }
            // Example: MATCH_PARENT is -1, so an unmeasured match-parent view also fails this step
            // and reaches mMaxWidth, while a fixed 200px width returns 200.
            if (width <= 0 && params != null) width = params.width;
            // getIntField returns 0 when the field is unusable, so the overall result can still be
            // 0 and callers must handle it.
            if (width <= 0) width = getIntField(imageView, "mMaxWidth");
            return width;
        }
        return 0;
    }


    /**
     * Reads an int field declared on ImageView by reflection. Any failure, such as a missing
     * field, is logged and yields 0, and so does a value that is non-positive or equal to
     * Integer.MAX_VALUE, so 0 always means no usable size.
     */
    private static int getIntField(Object obj, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(obj);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * <br />返回控件的高度，无效时依次使用布局参数和mMaxHeight
     */
    @Override
    public int getHeight() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int height = 0;
            // Same fallback order as getWidth, applied to height: measured height, then layout
            // height, then mMaxHeight.
            if (checkActualSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight(); // Get actual image height
            }
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
            if (height <= 0) height = getIntField(imageView, "mMaxHeight");// Get maxHeight field value
            return height;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 返回{@link ImageView ImageView}对应的{@link ScaleType}，视图已回收时返回 null
     */
    @Override
    public ScaleType getScaleType() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // ScaleType.fromImageView maps the view's own scale type to the loader's model.
            return ScaleType.fromImageView(imageView);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 返回被包裹的ImageView，已回收时为{@code null}
     */
    @Override
    public View getWrappedView() {
        return getImageView();
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 当{@link #getWrappedView()}为{@code null}时返回{@code true}
     */
    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewHash() {
        ImageView imageView = viewRef.get();
        // After collection the wrapper's own identity hash is returned, so the value then differs
        // from the one returned while the view was alive.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // true tells the caller the image reached a live view; false means the view was
            // already collected.
            imageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    /**
     * 获取{@link ImageView ImageView}
     */
    public ImageView getImageView() {
        return viewRef.get();
    }
}

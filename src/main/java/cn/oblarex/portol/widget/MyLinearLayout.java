package cn.oblarex.portol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One cell of the home ring (icon and label). CircleLayout stores here the angle the cell sits at,
 * in degrees from 0 to 360, clockwise from the right-hand side; 270 is the top of the ring.
 */
public class MyLinearLayout extends LinearLayout {
    private float angle;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAngle() {
        return angle;
    }

    void setAngle(float angle) {
        this.angle = angle;
    }
}

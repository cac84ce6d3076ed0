package cn.oblarex.portol.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring HomeFragment expects on screens below 800 pixels high.
 */
public class CircleLayout2 extends CircleLayout {

    public CircleLayout2(Context context) {
        super(context);
    }

    public CircleLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

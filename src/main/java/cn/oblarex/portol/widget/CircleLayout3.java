package cn.oblarex.portol.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring HomeFragment expects on screens above 1080 pixels high. Being a CircleLayout2 and a
 * CircleLayout as well, it satisfies each cast HomeFragment picks by screen height.
 */
public class CircleLayout3 extends CircleLayout2 {

    public CircleLayout3(Context context) {
        super(context);
    }

    public CircleLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

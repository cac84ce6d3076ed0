package cn.oblarex.portol.ui.fragment;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator (ViewFlipper) run its own code: Robolectric's ShadowViewAnimator keeps a
 * displayed index that it never wraps, so a flipper emptied and given one new child at index 0
 * (as the work-log calendar does) hides that child, which the platform shows.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}

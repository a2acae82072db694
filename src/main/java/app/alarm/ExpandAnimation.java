/*
 * Grows a view's layout height from zero toward a target height, switching to WRAP_CONTENT on the
 * final frame so the view settles at its natural size.
 */
package app.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Animation for the view to change its height continuously.

public final class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandAnimation(View v, int h) {
        super();
        view = v;
        targetHeight = h;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height animates from 0 to the target height
        params.height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        // Without requestLayout the changed params take effect only on the next unrelated layout
        // pass.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

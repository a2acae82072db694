/*
 * Shrinks a view's layout height from a given start height down to zero over the animation's run,
 * then hides it with GONE on the final frame.
 */
package app.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Animation for the view to change its height continuously, eventually setting its visibility to
// GONE.
public final class CollapseAnimation extends Animation {
    public final View view;
    public final int startHeight;

    public CollapseAnimation(View v, int h) {
        super();
        view = v;
        startHeight = h;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Example: startHeight 200 at time 0.25 gives 200 - 50 = 150; the int cast truncates
            // the removed part, so the remaining height rounds up.
            params.height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

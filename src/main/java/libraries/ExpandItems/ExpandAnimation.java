/*
 * Slides a view that sits in a LinearLayout in or out by animating its bottom margin. The
 * constructor fixes the start and end margins and the duration. applyTransformation then moves the
 * margin between them on each frame. It sets the final margin and visibility once, at the end.
 */
package libraries.ExpandItems;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
    private View viewToAnimate;
    private LinearLayout.LayoutParams layoutParameters;
    private int marginBottomStart;
    private int marginBottomEnd;
    private boolean isHiddenAfter = false;
    private boolean animationHasEnded = false;

    public ExpandAnimation(View view, boolean expand) {
        if (expand) {
            setDuration(300);
        } else {
            setDuration(200);
        }

        viewToAnimate = view;
        // The view's layout params must be LinearLayout.LayoutParams or this cast throws; the same
        // object is mutated on every frame.
        layoutParameters = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (expand) {
            marginBottomStart = layoutParameters.bottomMargin;
            marginBottomEnd = 0;
            isHiddenAfter = false;
        } else {
            marginBottomStart = 0;
            // Collapsing pulls the margin down by the full height, e.g. height 120 gives an end
            // margin of -120.
            marginBottomEnd = (0 - view.getHeight());
            layoutParameters.bottomMargin = 0;
            viewToAnimate.setLayoutParams(layoutParameters);
            isHiddenAfter = true;
        }

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if(interpolatedTime < 1.0f) {
            // Linear interpolation, e.g. end -120 at time 0.5 gives 0 + (int)(-60) = -60.
            layoutParameters.bottomMargin = marginBottomStart + (int)((marginBottomEnd - marginBottomStart) * interpolatedTime);
            viewToAnimate.requestLayout();
        } else if (!animationHasEnded) {
            layoutParameters.bottomMargin = marginBottomEnd;
            viewToAnimate.requestLayout();
            if (isHiddenAfter) {
                viewToAnimate.setVisibility(View.GONE);
            } else {
                viewToAnimate.setVisibility(View.VISIBLE);
            }
            animationHasEnded = true;
        }
    }
}

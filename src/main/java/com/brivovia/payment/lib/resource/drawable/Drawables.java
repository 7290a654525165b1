/*
 * Builds the SDK's backgrounds, divider and spinner in code rather than from resources. roundRect
 * is the base shape, bordered adds a stroke on top of it, and selector pairs two drawables into a
 * pressed/normal button background. sectionBackground and headerDivider both use
 * SUB_TITLE_BACKGROUND, so section borders and header lines match.
 */
package com.brivovia.payment.lib.resource.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Drawables {

    /** Button background: pressed state first, then the normal one. */
    public static StateListDrawable selector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, and StateListDrawable takes the first match, so
        // the pressed entry must come first or it would never show.
        selector.addState(new int[]{}, normal);
        return selector;
    }

    public static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable bordered(int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = roundRect(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable sectionBackground() {
        // White fill, a 1-pixel border in the header-line colour, and square corners (radius 0).
        return bordered(Colors.BACKGROUND, Colors.SUB_TITLE_BACKGROUND, 1, 0);
    }

    /** The one-pixel line under a header. */
    public static View headerDivider(Context context) {
        View line = new View(context);
        // MATCH_PARENT wide and 1 px high. The LinearLayout.LayoutParams type assumes the parent
        // is a LinearLayout.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Colors.SUB_TITLE_BACKGROUND);
        return line;
    }

    /** Turns the processing icon round for as long as it is shown. */
    public static void startRotation(ImageView icon) {
        // The pivot sits at half the icon's own width and height, so it spins in place. It makes
        // one turn per second at a steady speed and repeats until the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotate);
    }
}

/*
 * Gives the animation controller's icon as a search icon and picks the part of it that animates.
 * The icon must be a state list whose enabled-state entry is a rotate drawable.
 */
package com.xiaomi.miplay.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class MiuiSearchDrawable extends MiuiAnimationController {
    public MiuiSearchDrawable(Context context, int resId) {
        super(context, resId);
    }

    public Drawable getSearchIcon() {
        return getAnimationIcon();
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        // The superclass stops first, then the rotate drawable is stopped directly.
        getAnimationDrawable().stop();
    }

    @Override
    protected Animatable getAnimationDrawable(Drawable animationIcon) {
        StateListDrawable drawable = (StateListDrawable) animationIcon;

        // The lookup uses a state set holding only the enabled state.
        int idx = drawable.findStateDrawableIndex(new int[]{android.R.attr.state_enabled});
        // Both casts throw ClassCastException if the resource has another shape.
        return (AnimatedRotateDrawable) drawable.getStateDrawable(idx);
    }
}

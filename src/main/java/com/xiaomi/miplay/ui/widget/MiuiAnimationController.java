package com.xiaomi.miplay.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Loads an icon and plays or stops the animation that a subclass finds inside it.
 */
public abstract class MiuiAnimationController {

    private final Drawable mAnimationIcon;

    public MiuiAnimationController(Context context, int resId) {
        mAnimationIcon = context.getDrawable(resId);
    }

    public Drawable getAnimationIcon() {
        return mAnimationIcon;
    }

    public Animatable getAnimationDrawable() {
        return getAnimationDrawable(mAnimationIcon);
    }

    /**
     * Returns the part of the icon that animates.
     */
    protected abstract Animatable getAnimationDrawable(Drawable animationIcon);

    public void playAnimation() {
        Animatable animatable = getAnimationDrawable();
        if (!animatable.isRunning()) {
            animatable.start();
        }
    }

    public void stopAnimation() {
        Animatable animatable = getAnimationDrawable();
        if (animatable.isRunning()) {
            animatable.stop();
        }
    }
}

/*
 * A checkbox preference that indents its title on each bind by a dimension resource times its sub
 * level.
 */
package com.xiaomi.miplay.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.miplay.R;

public class SubCheckBoxPreference extends CheckBoxPreference {
    /**
     * Level 1 means one step of indent, and 0 removes the indent.
     */
    private int mSubLevel = 1;

    public SubCheckBoxPreference(Context context) {
        super(context);
    }

    public void setSubLevel(int subLevel) {
        this.mSubLevel = subLevel;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            // The step is multiplied by the level. With a 16px step and level 2 the margin is
            // 32px.
            lp.leftMargin = getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.preference_sublevel_margin) * mSubLevel;
        }
    }
}

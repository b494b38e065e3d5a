package com.xiaomi.miplay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.miplay.R;

import miui.preference.RadioButtonPreference;

public class RadioButtonWithArrow extends RadioButtonPreference implements View.OnClickListener {
    private int arrowVisibility = View.GONE;
    private View.OnClickListener clickListener;
    private ImageView arrow;

    public RadioButtonWithArrow(Context context) {
        super(context, null);
    }

    public RadioButtonWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Must be set before super.onCreateView inflates the row, or there is no R.id.right_arrow
        // to find when binding.
        setWidgetLayoutResource(R.layout.dnd_radiobuttonwitharrow_widget);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        this.arrow = (ImageView) view.findViewById(R.id.right_arrow);
        // Applied on every bind, since the row view may be recycled from another preference. The
        // listener is always attached, so an arrow shown later also answers taps.
        this.arrow.setOnClickListener(this);
        this.arrow.setVisibility(arrowVisibility);
    }

    public void setOnArrowClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setArrowVisibility(int visibility) {
        arrowVisibility = visibility;
        // Before the first bind the value is only stored; onBindView applies it.
        if (this.arrow != null) {
            arrow.setVisibility(visibility);
        }
    }


    /**
     * Listener must use v.getTag() to check which device is clicked
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Does nothing at all, not even tagging, while no listener is set.
            v.setTag(getKey());
            clickListener.onClick(v);
        }
    }
}

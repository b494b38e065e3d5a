// Stand-in for the phone OS framework's miui.preference.RadioButtonPreference: a checkable
// preference row (its subclasses set the widget and decide what a click does).
package miui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the phone OS framework's miui.preference.PreferenceFragment: the platform
// PreferenceFragment plus access to the action bar.
package miui.preference;

import android.app.ActionBar;

public class PreferenceFragment extends android.preference.PreferenceFragment {

    /**
     * The action bar of the activity this fragment is attached to.
     */
    public ActionBar getActionBar() {
        return getActivity().getActionBar();
    }
}

// Stand-in for the phone OS framework's miui.external.ApplicationDelegate: the application's life
// cycle, run as a context over the application that created it.
package miui.external;

import android.content.ContextWrapper;

/**
 * A context wrapping the application it is attached to; onCreate and onTerminate follow the
 * application's.
 */
public class ApplicationDelegate extends ContextWrapper {

    public ApplicationDelegate() {
        super(null);
    }

    void attach(Application application) {
        attachBaseContext(application);
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }
}

/*
 * Lifecycle contract that receives an Android Context at initialize and offers start, stop, pause,
 * resume and destroy.
 */
package miui.upnp.runtime;

import android.content.Context;

public interface UpnpRuntime {
    void initialize(Context context);
    void start();
    void stop();
    void pause();
    void resume();
    void destroy();
}

// Stand-in for the phone OS framework's miui.external.Application: an application that creates
// its ApplicationDelegate and hands its life cycle to it.
package miui.external;

/**
 * Creates the delegate in onCreate, attaches it to this application and forwards onCreate and
 * onTerminate to it.
 */
public abstract class Application extends android.app.Application {

    private ApplicationDelegate mDelegate;

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate = onCreateApplicationDelegate();
        mDelegate.attach(this);
        mDelegate.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mDelegate.onTerminate();
    }
}

package miui.upnp.manager;

import android.content.Context;

import miui.upnp.manager.ctrlpoint.UpnpControlPoint;
import miui.upnp.manager.host.UpnpHost;
import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.typedef.exception.UpnpException;

/**
 * Entry point of the UPnP stack: open starts a runtime on DEFAULT_PORT, whose control point,
 * host and class provider are then used through this object.
 */
public class UpnpManager {
    /**
     * The port this machine's host serves on, and so the one its control points search first.
     */
    public static final int DEFAULT_PORT = 6095;

    private static final Object classLock = UpnpManager.class;
    private static UpnpManager instance = null;

    private final UpnpClassProvider classProvider = new UpnpClassProvider();
    private UpnpRuntimeImpl runtime;
    private UpnpControlPoint controlPoint;
    private UpnpHost host;

    public static UpnpManager getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new UpnpManager();
            }
            return instance;
        }
    }

    private UpnpManager() {
    }

    /**
     * Opening again closes the runtime opened before.
     */
    public synchronized void open(Context context) throws UpnpException {
        if (runtime != null) {
            close();
        }
        runtime = new UpnpRuntimeImpl(DEFAULT_PORT);
        runtime.initialize(context);
        runtime.start();
        controlPoint = new UpnpControlPoint(runtime, classProvider);
        host = new UpnpHost(runtime);
    }

    public synchronized void close() throws UpnpException {
        runtime.stop();
        runtime.destroy();
        runtime = null;
    }

    public UpnpControlPoint getControlPoint() {
        return controlPoint;
    }

    public UpnpHost getHost() {
        return host;
    }

    public UpnpClassProvider getClassProvider() {
        return classProvider;
    }
}

package miui.upnp.manager.host;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.runtime.UpnpActionHandler;
import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.invocation.EventInfo;
import miui.upnp.typedef.exception.UpnpException;

/**
 * The host: serves registered devices, handing their actions to their action handlers, and
 * sends their events. register and unregister return at once and report on a worker.
 */
public class UpnpHost {
    private final UpnpRuntimeImpl runtime;
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public UpnpHost(UpnpRuntimeImpl runtime) {
        this.runtime = runtime;
    }

    public void register(final Device device, final UpnpCompletionHandler handler, final UpnpActionHandler actionHandler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runtime.register(device, actionHandler);
                } catch (UpnpException e) {
                    handler.onFailed(e.getError());
                    return;
                }
                handler.onSucceed();
            }
        });
    }

    public void unregister(final Device device, final UpnpCompletionHandler handler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runtime.unregister(device);
                handler.onSucceed();
            }
        });
    }

    /**
     * Notifies the subscribers of the event's service.
     */
    public void sendEvents(EventInfo eventInfo) throws UpnpException {
        runtime.sendEvents(eventInfo);
    }
}

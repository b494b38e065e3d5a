/*
 * Wraps the runtime for apps: scan callbacks are turned into objects from the class provider and
 * tracked by device id, while invoke, subscribe and unsubscribe run their blocking runtime calls
 * on a cached worker pool and report through the given handler. Every runtime scan and event
 * callback is re-posted to a single-threaded listener executor, so the app's listeners run one at
 * a time in arrival order. The devices map is read and written only inside those listener tasks,
 * so a found, update or lost decision and its report are never interleaved with another. startScan
 * and stopScan call the runtime on the caller's thread; only their success report is deferred to a
 * worker.
 */
package miui.upnp.manager.ctrlpoint;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import miui.upnp.manager.UpnpClassProvider;
import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.handler.UpnpEventListener;
import miui.upnp.manager.handler.UpnpInvokeCompletionHandler;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.runtime.UpnpEventHandler;
import miui.upnp.runtime.UpnpScanner;
import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.PropertyChanged;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.SubscriptionInfo;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;
import miui.upnp.typedef.exception.UpnpException;

/**
 * The control point: scans for devices and invokes and subscribes to their services. Calls
 * return at once; their handlers, and the scan and event listeners, are called on workers.
 * Listener calls keep the order of what the runtime saw.
 */
public class UpnpControlPoint {
    private final UpnpRuntimeImpl runtime;
    private final UpnpClassProvider classProvider;
    /**
     * Unbounded cached pool, so each blocking runtime call gets its own thread and a slow host
     * reply does not hold back other calls; handler reports may therefore arrive in any order.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    /**
     * One core thread, one maximum and an unbounded queue, so tasks run strictly in submission
     * order; with allowCoreThreadTimeOut set in the constructor the thread ends after 10 idle
     * seconds and a new one is made for the next task.
     */
    private final ThreadPoolExecutor listenerExecutor =
            new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Device id to the mapped object last reported as found or updated; used to tell a first
     * sighting from an update and to hand the listener an object on loss.
     */
    private final Map<String, AbstractDevice> devices = new ConcurrentHashMap<>();

    public UpnpControlPoint(UpnpRuntimeImpl runtime, UpnpClassProvider classProvider) {
        this.runtime = runtime;
        this.classProvider = classProvider;
        listenerExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Resumes searching after stop.
     */
    public void start() {
        runtime.resume();
    }

    /**
     * Holds searching; found devices stay usable.
     */
    public void stop() {
        runtime.pause();
    }

    /**
     * Reports each found device as the class the class provider maps its type to; devices it
     * does not map are not reported. A device found again with a changed description is an
     * update.
     */
    public void startScan(List<Urn> deviceTypes, UpnpCompletionHandler handler, final UpnpScanListener listener)
            throws UpnpException {
        // Cleared so that every device of the new scan is reported through onDeviceFound rather
        // than as an update.
        devices.clear();
        runtime.startScan(deviceTypes, new UpnpScanner.Listener() {
            @Override
            public void onDeviceFound(final Device device) {
                listenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Mapping runs on the listener thread, so a slow provider delays later
                        // listener calls but not the runtime's search.
                        AbstractDevice found = classProvider.create(device);
                        if (found == null) {
                            return;
                        }
                        // put returns the previous entry: null means a first sighting and
                        // onDeviceFound; otherwise the stored object is replaced by the newly
                        // mapped one and only a DeviceUpdate is reported. For example, device "a"
                        // found, then found again with a changed description, gives onDeviceFound
                        // and then onDeviceUpdate.
                        if (devices.put(device.getDeviceId(), found) == null) {
                            listener.onDeviceFound(found);
                        } else {
                            listener.onDeviceUpdate(new DeviceUpdate(device));
                        }
                    }
                });
            }

            @Override
            public void onDeviceLost(final Device device) {
                listenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A device the provider never mapped is not in the map, so its loss is not
                        // reported.
                        AbstractDevice lost = devices.remove(device.getDeviceId());
                        if (lost != null) {
                            listener.onDeviceLost(lost);
                        }
                    }
                });
            }
        });
        // Reached only when runtime.startScan did not throw; a failure reaches the caller as
        // UpnpException and the handler is not called.
        succeed(handler);
    }

    public void stopScan(UpnpCompletionHandler handler) throws UpnpException {
        runtime.stopScan();
        succeed(handler);
    }

    /**
     * Reports the ActionInfo with its results filled, or the host's error.
     */
    public void invoke(final ActionInfo actionInfo, final UpnpInvokeCompletionHandler handler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the host replies or the request fails.
                    runtime.invoke(actionInfo);
                } catch (UpnpException e) {
                    // Only UpnpException is turned into onFailed; the return keeps onSucceed from
                    // following it.
                    handler.onFailed(e.getError());
                    return;
                }
                handler.onSucceed(actionInfo);
            }
        });
    }

    /**
     * Property changes reach the listener until the subscription ends; it expires when the
     * connection to the device's host closes.
     */
    public void subscribe(final Service service, UpnpCompletionHandler handler, final UpnpEventListener listener) {
        // The service id is read once and captured, so every listener call names the service by
        // this id.
        final String serviceId = service.getServiceId();
        // The runtime calls this handler on its own threads; each callback is re-posted to the
        // listener executor so events and expiry keep the same ordering as scan reports.
        final UpnpEventHandler eventHandler = new UpnpEventHandler() {
            @Override
            public void onEvent(String subscriptionId, final List<PropertyChanged> propertyChangedList) {
                listenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(serviceId, propertyChangedList);
                    }
                });
            }

            @Override
            public void onSubscriptionExpired(String subscriptionId) {
                listenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubscriptionExpired(serviceId);
                    }
                });
            }
        };
        call(handler, new Call() {
            @Override
            public void run() throws UpnpException {
                // The runtime keeps the event handler with the subscription under the service's
                // device and service id.
                runtime.subscribe(new SubscriptionInfo(service), eventHandler);
            }
        });
    }

    public void unsubscribe(final Service service, UpnpCompletionHandler handler) {
        call(handler, new Call() {
            @Override
            public void run() throws UpnpException {
                runtime.unsubscribe(new SubscriptionInfo(service));
            }
        });
    }

    /**
     * Runs onSucceed on a worker, so the handler is never called on the caller's thread, the same
     * as for the calls that do report failures.
     */
    private void succeed(final UpnpCompletionHandler handler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                handler.onSucceed();
            }
        });
    }

    /**
     * Shared path of calls without a result: the call runs on a worker, an UpnpException becomes
     * onFailed with its error and a normal return becomes onSucceed.
     */
    private void call(final UpnpCompletionHandler handler, final Call call) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (UpnpException e) {
                    handler.onFailed(e.getError());
                    return;
                }
                handler.onSucceed();
            }
        });
    }

    /**
     * Like Runnable but allowed to throw UpnpException, so call() can catch it in one place.
     */
    private interface Call {
        void run() throws UpnpException;
    }
}

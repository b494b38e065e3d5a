/*
 * Holds both sides in one object: host state (server, registrations, subscribers) is filled by
 * register and by the XMP server's request threads, and control point state (scan, remoteHosts,
 * subscriptions) by the scan thread and the XMP client callbacks. The object's own monitor guards
 * the synchronized lifecycle methods and is also the wait point of the scan loop, which stopScan,
 * resume and a newly connected host wake with notifyAll. Calls need an order: initialize creates
 * the pool that served requests run on, and start must come before startScan and register, which
 * otherwise throw INVALID_OPERATION. Devices are matched across the two sides by device id, and
 * services by device id plus service id.
 */
package miui.upnp.runtime.impl;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.upnp.runtime.UpnpActionHandler;
import miui.upnp.runtime.UpnpEventHandler;
import miui.upnp.runtime.UpnpInvoker;
import miui.upnp.runtime.UpnpPublisher;
import miui.upnp.runtime.UpnpRegistrar;
import miui.upnp.runtime.UpnpRuntime;
import miui.upnp.runtime.UpnpScanner;
import miui.upnp.runtime.UpnpSubscriber;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.DiscoveryType;
import miui.upnp.typedef.device.PropertyChanged;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.ActionInfoCreator;
import miui.upnp.typedef.device.invocation.EventInfo;
import miui.upnp.typedef.device.invocation.EventInfoCreator;
import miui.upnp.typedef.device.invocation.SubscriptionInfo;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.InvalidValueException;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.Property;
import miui.upnp.xmp.IXmpClient;
import miui.upnp.xmp.IXmpClientHandler;
import miui.upnp.xmp.IXmpConnection;
import miui.upnp.xmp.IXmpServerHandler;
import miui.upnp.xmp.extension.iq.Get;
import miui.upnp.xmp.extension.iq.Invoke;
import miui.upnp.xmp.extension.iq.Search;
import miui.upnp.xmp.extension.iq.Subscribe;
import miui.upnp.xmp.extension.iq.Unsubscribe;
import miui.upnp.xmp.extension.message.Notify;
import miui.upnp.xmp.impl.XmpClientImpl;
import miui.upnp.xmp.impl.XmpServerImpl;
import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;
import miui.upnp.xmp.packet.iq.IQHandler;
import miui.upnp.xmp.packet.iq.IQRequestHandler;
import miui.upnp.xmp.packet.message.MessageHandler;

import org.dom4j.DocumentException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UPnP runtime over XMP on TCP, on one port.
 * <p>
 * As a host it listens on its port from the first register on. It answers Search with the
 * description locations of its devices, Get with a device description or an SCPD, Invoke through
 * the device's action handler, and Subscribe/Unsubscribe; sendEvents pushes Notify messages to the
 * subscribers, whose subscriptions end with their connections.
 * <p>
 * As a control point it searches this machine's own host (its devices are LOCAL) and the hosts
 * named by the system property {@link #HOSTS_PROPERTY} ("host:port,...", LAN devices), every
 * SEARCH_INTERVAL ms while scanning. A device is lost when a search no longer lists it or its
 * host's connection closes. invoke, subscribe and unsubscribe block until the host replies.
 */
public class UpnpRuntimeImpl implements UpnpRuntime, UpnpScanner, UpnpInvoker, UpnpSubscriber, UpnpPublisher, UpnpRegistrar {
    private static final String TAG = UpnpRuntimeImpl.class.getSimpleName();

    /**
     * The other hosts to search, as "host:port,host:port"; empty by default.
     */
    public static final String HOSTS_PROPERTY = "persist.upnp.hosts";

    /**
     * Milliseconds the scan thread waits between passes over the hosts; stopScan, resume and a
     * host's onConnected end the wait early.
     */
    private static final long SEARCH_INTERVAL = 2000;

    private final int port;
    private volatile boolean running;
    /**
     * Read by the scan thread without the monitor; volatile so a pause takes effect on its next
     * pass.
     */
    private volatile boolean paused;
    /**
     * Created by initialize and shut down by destroy; served requests run here so that action
     * handlers do not hold up the server.
     */
    private ExecutorService requests;

    /**
     * Null until the first register and reset to null by stop, so a register after stop starts a
     * new server.
     */
    private XmpServerImpl server;
    /**
     * Registered devices by device id; registering a device with the same id again replaces the
     * earlier entry.
     */
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so sendEvents and the removal loops can iterate while request threads add and
     * connection callbacks remove entries.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    /**
     * The running scan; each scan thread loops only while this still refers to its own Scan, so
     * replacing or clearing it ends the old thread.
     */
    private volatile Scan scan;
    /**
     * Keyed by the "host:port" text from getHosts; an entry is stored before connecting and
     * removed when its connection closes, so a later pass connects anew.
     */
    private final Map<String, RemoteHost> remoteHosts = new ConcurrentHashMap<>();
    /**
     * Keyed by getKey, so there is at most one subscription per device and service.
     */
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    public UpnpRuntimeImpl(int port) {
        this.port = port;
    }

    @Override
    public void initialize(Context context) {
        requests = Executors.newCachedThreadPool();
    }

    @Override
    public synchronized void start() {
        running = true;
    }

    /**
     * Stops the scan, closes the connections to other hosts and stops hosting.
     */
    @Override
    public synchronized void stop() {
        running = false;
        stopScan();
        // Each client connection to another host is closed; only the host side's state is cleared
        // below.
        for (RemoteHost host : remoteHosts.values()) {
            host.client.disconnect();
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        registrations.clear();
        subscribers.clear();
    }

    /**
     * Holds the repeated search until resume.
     */
    @Override
    public void pause() {
        // Not synchronized and sends no notify: the scan thread sees it at its next pass, up to
        // SEARCH_INTERVAL later.
        paused = true;
    }

    @Override
    public synchronized void resume() {
        paused = false;
        // Wakes a scan thread waiting in scan(), so searching resumes at once rather than after
        // the interval.
        notifyAll();
    }

    @Override
    public void destroy() {
        requests.shutdown();
    }

    // ---- control point: scan ----

    /**
     * Replaces a running scan. Every device found then is reported again, to this listener.
     */
    @Override
    public synchronized void startScan(List<Urn> deviceTypes, Listener listener) throws UpnpException {
        if (!running) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "runtime not started");
        }
        // Clears scan first, ending the old thread's loop before the new Scan is set.
        stopScan();
        for (RemoteHost host : remoteHosts.values()) {
            // Found devices stay in each host's map, but with their descriptions cleared the
            // comparison in search fails for each, so every one is read and reported again.
            host.forgetDescriptions();
        }
        final Scan s = new Scan(deviceTypes, listener);
        scan = s;
        startThread("scan", new Runnable() {
            @Override
            public void run() {
                scan(s);
            }
        });
    }

    @Override
    public synchronized void stopScan() {
        // Wakes a waiting scan thread so it sees scan no longer equals its Scan and exits without
        // waiting out the interval.
        scan = null;
        notifyAll();
    }

    private void scan(Scan s) {
        try {
            // Identity check: a thread started for an older Scan stops once scan is replaced, even
            // by one with the same types and listener.
            while (scan == s) {
                if (!paused) {
                    for (String address : getHosts()) {
                        search(address, s);
                    }
                }
                synchronized (this) {
                    // Checked again under the monitor: stopScan clears scan and notifies while
                    // holding it, so a stop that lands between the loop test and here is seen
                    // instead of slept through.
                    if (scan == s) {
                        wait(SEARCH_INTERVAL);
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "scan interrupted");
        }
    }

    private String getLocalHost() {
        // The local host is searched first on every pass, and this same text is what readDevice
        // compares to mark a device LOCAL.
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    private Set<String> getHosts() {
        Set<String> hosts = new LinkedHashSet<>();
        hosts.add(getLocalHost());
        // For example, a property of " a:1, ,b:2,a:1" gives the local host, then "a:1" and "b:2":
        // entries are trimmed, blanks skipped and repeats dropped by the set while the order is
        // kept.
        for (String host : SystemProperties.get(HOSTS_PROPERTY, "").split(",")) {
            if (!host.trim().isEmpty()) {
                hosts.add(host.trim());
            }
        }
        return hosts;
    }

    /**
     * Connects to a host not connected yet (its search follows once connected); otherwise
     * searches it and reports its new, changed and gone devices.
     */
    private void search(String address, Scan s) {
        RemoteHost host = remoteHosts.get(address);
        // First sighting of an address: the entry is stored before connecting so the next pass
        // does not connect again, and this pass does no search; onConnected then wakes the scan
        // thread for the next pass.
        if (host == null) {
            host = new RemoteHost(address);
            remoteHosts.put(address, host);
            host.client.connect(address, host);
            return;
        }
        // A host whose client is not connected is skipped for this pass.
        if (!host.client.isConnected()) {
            return;
        }
        Search search = new Search();
        // An empty type list sends no filters, and the host's serve then lists every registered
        // device.
        for (Urn type : s.deviceTypes) {
            search.addFilter(type.toString());
        }
        try {
            List<String> locations = ((Search) request(host, search, IQ.Type.get)).getLocations();
            for (String location : locations) {
                String xml = get(host, location);
                // Only new or changed descriptions are read: an unchanged one costs one Get per
                // pass. A changed one is read in full and reported through onDeviceFound again,
                // which UpnpControlPoint reports as an update.
                if (!xml.equals(host.getDescription(location))) {
                    Device device = readDevice(host, xml);
                    host.putDevice(location, xml, device);
                    s.listener.onDeviceFound(device);
                }
            }
            // Devices at locations missing from this reply are removed and reported lost.
            for (Device device : host.keepDevices(locations)) {
                s.listener.onDeviceLost(device);
            }
        } catch (UpnpException | DocumentException | RuntimeException e) {
            Log.d(TAG, "search " + address + " failed: " + e.getMessage());
        }
    }

    private Device readDevice(RemoteHost host, String xml) throws UpnpException, DocumentException {
        Device device = DescriptionXml.toDevice(xml);
        for (Service service : device.getServices()) {
            // One Get per service for its SCPD, one after another, over the same connection.
            DescriptionXml.readScpd(get(host, service.getScpdUrl()), service);
        }
        // The address is the host part of "host:port", cut at the last colon, so "host:port" gives
        // "host".
        device.setAddress(host.address.substring(0, host.address.lastIndexOf(':')));
        device.addDiscoveryType(host.address.equals(getLocalHost()) ? DiscoveryType.LOCAL : DiscoveryType.LAN);
        return device;
    }

    private String get(RemoteHost host, String uri) throws UpnpException {
        Get get = new Get();
        get.setUri(uri);
        return ((Get) request(host, get, IQ.Type.get)).getContent();
    }

    /**
     * Sends the request and gives the reply; an error reply throws its UpnpError.
     */
    private ExtensionIQ request(RemoteHost host, ExtensionIQ iq, IQ.Type type) throws UpnpException {
        iq.setType(type);
        // serve copies the request id into its reply.
        iq.setId(host.client.getNextRequestId());
        ExtensionIQ reply = host.client.syncSendIQ(iq);
        // No reply at all is reported as UPNP_ACTION_FAILED.
        if (reply == null) {
            throw new UpnpException(UpnpError.UPNP_ACTION_FAILED, "no reply from " + host.address);
        }
        if (reply.getType() == IQ.Type.error) {
            // retrieveByCode turns the code back into an UpnpError, the reverse of serve's
            // setErrorCode(error.getCode()).
            throw new UpnpException(UpnpError.retrieveByCode(reply.getErrorCode()), reply.getErrorDescription());
        }
        return reply;
    }

    private RemoteHost getHostOf(Service service) throws UpnpException {
        String deviceId = service.getDevice().getDeviceId();
        // The first host listing the device id is used; a device that was lost or never found
        // fails with INVALID_OPERATION.
        for (RemoteHost host : remoteHosts.values()) {
            if (host.hasDevice(deviceId)) {
                return host;
            }
        }
        throw new UpnpException(UpnpError.INVALID_OPERATION, "device not connected: " + deviceId);
    }

    /**
     * The host's connection closed: its devices are lost and its subscriptions expire.
     */
    private void onHostClosed(RemoteHost host) {
        // The two-argument remove only takes out this very object, so a newer RemoteHost stored
        // for the same address is left in place.
        remoteHosts.remove(host.address, host);
        Scan s = scan;
        // An empty location list drops all of the host's devices and returns them.
        for (Device device : host.keepDevices(new ArrayList<String>())) {
            // Devices are dropped even without a scan; they are reported only when one is running.
            if (s != null) {
                s.listener.onDeviceLost(device);
            }
        }
        // The iterator of a ConcurrentHashMap's values allows removing entries during the loop.
        Iterator<Subscription> it = subscriptions.values().iterator();
        while (it.hasNext()) {
            Subscription subscription = it.next();
            if (subscription.host == host) {
                it.remove();
                subscription.info.getService().setSubscribed(false);
                subscription.handler.onSubscriptionExpired(subscription.info.getSubscriptionId());
            }
        }
    }

    // ---- control point: invoke, subscribe ----

    /**
     * Sends the IN values and sets the OUT values of the reply as typed values.
     */
    @Override
    public void invoke(ActionInfo info) throws UpnpException {
        Service service = info.getService();
        RemoteHost host = getHostOf(service);
        Invoke invoke = new Invoke();
        invoke.setDeviceId(service.getDevice().getDeviceId());
        invoke.setServiceId(service.getServiceId());
        invoke.setAction(info.getAction().getName());
        // Only IN values are sent, as wire text from toArgumentList.
        invoke.setArgumentList(toArgumentList(info, Argument.Direction.IN));
        JSONObject results = ((Invoke) request(host, invoke, IQ.Type.set)).getArgumentList();
        for (Argument argument : info.getAction().getArguments()) {
            if (argument.getDirection() == Argument.Direction.OUT) {
                // A missing result list or missing name gives null, and the data type's
                // toObjectValue decides whether that is valid; an InvalidValueException stops the
                // loop, leaving later OUT values unset.
                String text = results == null ? null : results.optString(argument.getName(), null);
                try {
                    info.setArgumentValue(argument.getName(), getDataType(service, argument).toObjectValue(text),
                            Argument.Direction.OUT);
                } catch (InvalidValueException e) {
                    throw new UpnpException(UpnpError.UPNP_ARGUMENT_VALUE_INVALID, e.getMessage());
                }
            }
        }
    }

    /**
     * Fails with SERVICE_SUBSCRIBED when the service is subscribed already.
     */
    @Override
    public void subscribe(SubscriptionInfo info, UpnpEventHandler handler) throws UpnpException {
        Service service = info.getService();
        RemoteHost host = getHostOf(service);
        String key = getKey(service);
        // putIfAbsent reserves the key before the request goes out, so of two concurrent
        // subscribes to one service only one is sent; the other gets SERVICE_SUBSCRIBED.
        if (subscriptions.putIfAbsent(key, new Subscription(host, info, handler)) != null) {
            throw new UpnpException(UpnpError.SERVICE_SUBSCRIBED);
        }
        Subscribe subscribe = new Subscribe();
        subscribe.setDeviceId(service.getDevice().getDeviceId());
        subscribe.setServiceId(service.getServiceId());
        try {
            info.setSubscriptionId(((Subscribe) request(host, subscribe, IQ.Type.set)).getSubscriptionId());
        } catch (UpnpException e) {
            // The reservation is released on failure, so the service can be subscribed again.
            subscriptions.remove(key);
            throw e;
        }
        // Marked only after the host accepted and the subscription id was set.
        service.setSubscribed(true);
    }

    /**
     * Fails with SERVICE_UNSUBSCRIBED when the service is not subscribed.
     */
    @Override
    public void unsubscribe(SubscriptionInfo info) throws UpnpException {
        Service service = info.getService();
        // Looked up by device and service id, not by the given info's subscription id, so any
        // SubscriptionInfo for the same service finds it.
        Subscription subscription = subscriptions.get(getKey(service));
        if (subscription == null) {
            throw new UpnpException(UpnpError.SERVICE_UNSUBSCRIBED);
        }
        Unsubscribe unsubscribe = new Unsubscribe();
        unsubscribe.setDeviceId(service.getDevice().getDeviceId());
        unsubscribe.setServiceId(service.getServiceId());
        unsubscribe.setSubscriptionId(subscription.info.getSubscriptionId());
        // If the request throws, the subscription stays in the map and the service stays marked
        // subscribed.
        request(subscription.host, unsubscribe, IQ.Type.set);
        subscriptions.remove(getKey(service));
        // Both the stored info's service and the given one are marked, as they may be different
        // objects.
        subscription.info.getService().setSubscribed(false);
        service.setSubscribed(false);
    }

    private void onNotify(String message) {
        Notify notify = new Notify();
        // A message that does not parse as Notify is dropped without a report.
        if (!notify.parse(null, message)) {
            return;
        }
        for (Subscription subscription : subscriptions.values()) {
            // Compared with every subscription; one whose id has not yet been set from its
            // Subscribe reply cannot match.
            if (notify.getSubscriptionId().equals(subscription.info.getSubscriptionId())) {
                List<PropertyChanged> changes = new ArrayList<>();
                JSONObject propertyset = notify.getPropertyset();
                if (propertyset != null) {
                    Iterator<String> names = propertyset.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        // Values stay as wire text; unlike OUT values in invoke they are not
                        // converted to typed values.
                        changes.add(new PropertyChanged(name, propertyset.optString(name)));
                    }
                }
                subscription.handler.onEvent(notify.getSubscriptionId(), changes);
            }
        }
    }

    private static String getKey(Service service) {
        // For example, device "d1" and service "urn:upnp-org:serviceId:X" give
        // "d1#urn:upnp-org:serviceId:X".
        return service.getDevice().getDeviceId() + "#" + service.getServiceId();
    }

    // ---- host ----

    /**
     * The first register starts listening on the port.
     */
    @Override
    public synchronized void register(Device device, UpnpActionHandler actionHandler) throws UpnpException {
        if (!running) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "runtime not started");
        }
        // The server is made once: all five request kinds go to one handler, which passes each to
        // the requests pool.
        if (server == null) {
            XmpServerImpl s = new XmpServerImpl(port);
            IQRequestHandler handler = new IQRequestHandler() {
                @Override
                public void handleIqRequest(final IXmpConnection connection, final ExtensionIQ iq) {
                    // Runs off the server's thread; the requests pool exists only after
                    // initialize.
                    requests.execute(new Runnable() {
                        @Override
                        public void run() {
                            serve(connection, iq);
                        }
                    });
                }
            };
            s.registerIQRequestHandler(new IQHandler(Search.NAME, Search.NAMESPACE, Search.class, handler));
            s.registerIQRequestHandler(new IQHandler(Get.NAME, Get.NAMESPACE, Get.class, handler));
            s.registerIQRequestHandler(new IQHandler(Invoke.NAME, Invoke.NAMESPACE, Invoke.class, handler));
            s.registerIQRequestHandler(new IQHandler(Subscribe.NAME, Subscribe.NAMESPACE, Subscribe.class, handler));
            s.registerIQRequestHandler(new IQHandler(Unsubscribe.NAME, Unsubscribe.NAMESPACE, Unsubscribe.class, handler));
            try {
                s.start(new IXmpServerHandler() {
                    @Override
                    public void onConnectionCreated(IXmpConnection connection) {
                        Log.d(TAG, "connected: " + connection.getRemoteAddress());
                    }

                    @Override
                    public void onConnectionDestroy(IXmpConnection connection) {
                        // A copy-on-write list iterates over a snapshot, so removing inside the
                        // loop is allowed; a closed connection takes all its subscribers with it.
                        for (Subscriber subscriber : subscribers) {
                            if (subscriber.connection == connection) {
                                subscribers.remove(subscriber);
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // On failure server stays null, so the next register tries again, and this device
                // is not registered.
                throw new UpnpException(UpnpError.UPNP_INTERNAL_ERROR, e.getMessage());
            }
            server = s;
        }
        registrations.put(device.getDeviceId(), new Registration(device, actionHandler));
    }

    @Override
    public void unregister(Device device) {
        // The device's subscribers are dropped as well, so they get no more events; nothing is
        // sent to their control points.
        registrations.remove(device.getDeviceId());
        for (Subscriber subscriber : subscribers) {
            if (subscriber.deviceId.equals(device.getDeviceId())) {
                subscribers.remove(subscriber);
            }
        }
    }

    /**
     * Sends the service's evented changes since its last cleanPropertyState.
     */
    @Override
    public void sendEvents(Service service) {
        sendEvents(EventInfoCreator.create(service));
    }

    @Override
    public void sendEvents(EventInfo eventInfo) {
        Service service = eventInfo.getService();
        // Built once and shared by every matching subscriber.
        JSONObject propertyset = new JSONObject();
        for (Property property : eventInfo.getProperties()) {
            // Each value becomes text through its property's data type, the form the control
            // point's onNotify passes on.
            put(propertyset, property.getDefinition().getName(),
                    property.getDefinition().getDataType().toStringValue(property.getCurrentValue()));
        }
        for (Subscriber subscriber : subscribers) {
            // Subscribers are matched by device and service id, so several subscribers to one
            // service each get their own Notify with their own subscription id.
            if (subscriber.deviceId.equals(service.getDevice().getDeviceId())
                    && subscriber.serviceId.equals(service.getServiceId())) {
                Notify notify = new Notify();
                notify.setDeviceId(subscriber.deviceId);
                notify.setServiceId(subscriber.serviceId);
                notify.setSubscriptionId(subscriber.subscriptionId);
                notify.setPropertyset(propertyset);
                subscriber.connection.sendMessage(notify);
            }
        }
    }

    private void serve(IXmpConnection connection, ExtensionIQ request) {
        ExtensionIQ reply;
        UpnpError error = UpnpError.OK;
        if (request instanceof Search) {
            Search search = new Search();
            for (Registration registration : registrations.values()) {
                List<String> filters = ((Search) request).getFilters();
                // An empty filter list matches every device; otherwise the device type's text must
                // equal one filter exactly.
                if (filters.isEmpty() || filters.contains(registration.device.getDeviceType().toString())) {
                    search.addLocation(getLocation(registration.device));
                }
            }
            reply = search;
        } else if (request instanceof Get) {
            Get get = new Get();
            get.setContent(getDocument(((Get) request).getUri()));
            // No document at that uri makes the reply an INVALID_ARGUMENT error.
            if (get.getContent() == null) {
                error = UpnpError.INVALID_ARGUMENT;
            }
            reply = get;
        } else if (request instanceof Invoke) {
            reply = new Invoke();
            error = serveInvoke((Invoke) request, (Invoke) reply);
        } else if (request instanceof Subscribe) {
            reply = new Subscribe();
            error = serveSubscribe(connection, (Subscribe) request, (Subscribe) reply);
        } else {
            reply = new Unsubscribe();
            error = serveUnsubscribe(connection, (Unsubscribe) request, (Unsubscribe) reply);
        }
        // The reply carries the request's id, which the client sent from getNextRequestId.
        reply.setId(request.getId());
        if (error == UpnpError.OK) {
            reply.setType(IQ.Type.result);
        } else {
            reply.setType(IQ.Type.error);
            reply.setErrorCode(error.getCode());
            reply.setErrorDescription(error.getMessage());
        }
        connection.sendIQ(reply);
    }

    private static String getLocation(Device device) {
        // For example, device "d1" is described at "/d1/description.xml", beside the service urls
        // "/d1/<type>/..." that ServiceHandler builds.
        return "/" + device.getDeviceId() + "/description.xml";
    }

    /**
     * The description of a registered device at this location, or the SCPD at this url; null
     * when there is none.
     */
    private String getDocument(String uri) {
        // The first match in the map's iteration order wins.
        for (Registration registration : registrations.values()) {
            if (uri.equals(getLocation(registration.device))) {
                return DescriptionXml.toDeviceXml(registration.device);
            }
            for (Service service : registration.device.getServices()) {
                if (uri.equals(service.getScpdUrl())) {
                    return DescriptionXml.toScpdXml(service);
                }
            }
        }
        return null;
    }

    private Service getService(String deviceId, String serviceId) {
        Registration registration = registrations.get(deviceId);
        return registration == null ? null : registration.device.getService(serviceId);
    }

    private UpnpError serveInvoke(Invoke request, Invoke reply) {
        Service service = getService(request.getDeviceId(), request.getServiceId());
        if (service == null) {
            return UpnpError.INVALID_ARGUMENT;
        }
        // Null when the service has no action of that name.
        ActionInfo info = ActionInfoCreator.create(service, request.getAction());
        if (info == null) {
            return UpnpError.UPNP_ACTION_NOT_IMPLEMENTED;
        }
        JSONObject arguments = request.getArgumentList();
        for (Argument argument : info.getAction().getArguments()) {
            if (argument.getDirection() == Argument.Direction.IN) {
                // A missing argument list or name passes null to the data type's toObjectValue.
                String text = arguments == null ? null : arguments.optString(argument.getName(), null);
                try {
                    info.setArgumentValue(argument.getName(), getDataType(service, argument).toObjectValue(text),
                            Argument.Direction.IN);
                } catch (InvalidValueException e) {
                    return UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
                }
            }
        }
        // The handler's error becomes the reply's error; the OUT values are put into the reply in
        // either case.
        UpnpError error = registrations.get(request.getDeviceId()).handler.onAction(info);
        reply.setDeviceId(request.getDeviceId());
        reply.setServiceId(request.getServiceId());
        reply.setAction(request.getAction());
        reply.setArgumentList(toArgumentList(info, Argument.Direction.OUT));
        return error;
    }

    private UpnpError serveSubscribe(IXmpConnection connection, Subscribe request, Subscribe reply) {
        if (getService(request.getDeviceId(), request.getServiceId()) == null) {
            return UpnpError.INVALID_ARGUMENT;
        }
        // Each Subscribe gets a new random subscription id, so repeated subscriptions from one
        // connection to one service are all kept.
        Subscriber subscriber = new Subscriber(connection, request.getDeviceId(), request.getServiceId());
        subscribers.add(subscriber);
        reply.setDeviceId(request.getDeviceId());
        reply.setServiceId(request.getServiceId());
        // The timeout is echoed as requested; nothing here ends the subscription when it passes.
        reply.setTimeout(request.getTimeout());
        reply.setSubscriptionId(subscriber.subscriptionId);
        return UpnpError.OK;
    }

    private UpnpError serveUnsubscribe(IXmpConnection connection, Unsubscribe request, Unsubscribe reply) {
        reply.setDeviceId(request.getDeviceId());
        reply.setServiceId(request.getServiceId());
        reply.setSubscriptionId(request.getSubscriptionId());
        for (Subscriber subscriber : subscribers) {
            // Only a subscriber on the same connection with that id is removed; another
            // connection's id never matches.
            if (subscriber.connection == connection && subscriber.subscriptionId.equals(request.getSubscriptionId())) {
                subscribers.remove(subscriber);
                return UpnpError.OK;
            }
        }
        return UpnpError.SERVICE_UNSUBSCRIBED;
    }

    // ---- shared ----

    private static DataType getDataType(Service service, Argument argument) {
        // The argument's type is that of the state variable named by its related property.
        return service.getPropertyDefinition(argument.getRelatedProperty()).getDataType();
    }

    /**
     * The values set for the arguments of this direction, as wire text by argument name.
     */
    private static JSONObject toArgumentList(ActionInfo info, Argument.Direction direction) {
        JSONObject arguments = new JSONObject();
        for (Argument argument : info.getAction().getArguments()) {
            if (argument.getDirection() == direction) {
                // Each stored value becomes wire text through its related property's data type.
                put(arguments, argument.getName(),
                        getDataType(info.getService(), argument).toStringValue(info.getArgumentValue(argument.getName())));
            }
        }
        return arguments;
    }

    private static void put(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // A failed put is logged and that name is left out, so the rest of the object is still
            // sent.
            Log.e(TAG, "put " + name + " failed: " + e.getMessage());
        }
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, TAG + " " + name);
        // Daemon, so a scan thread never keeps the process running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Immutable; the identity of each instance marks one scan run for the loop in scan().
     */
    private static class Scan {
        final List<Urn> deviceTypes;
        final Listener listener;

        Scan(List<Urn> deviceTypes, Listener listener) {
            this.deviceTypes = deviceTypes;
            this.listener = listener;
        }
    }

    /**
     * Another host as seen by the control point: its connection, and the devices found there by
     * description location.
     */
    private class RemoteHost implements IXmpClientHandler, MessageHandler {
        final String address;
        final XmpClientImpl client = new XmpClientImpl();
        /**
         * Read and written from the scan thread and from connection callbacks, hence the
         * synchronized accessors.
         */
        private final Map<String, String> descriptions = new HashMap<>();
        private final Map<String, Device> devices = new HashMap<>();

        RemoteHost(String address) {
            this.address = address;
            client.registerMessageHandler(this);
        }

        /**
         * The description last reported to the scan for this location, or null.
         */
        synchronized String getDescription(String location) {
            return descriptions.get(location);
        }

        synchronized void forgetDescriptions() {
            descriptions.clear();
        }

        synchronized void putDevice(String location, String description, Device device) {
            descriptions.put(location, description);
            devices.put(location, device);
        }

        synchronized boolean hasDevice(String deviceId) {
            for (Device device : devices.values()) {
                if (device.getDeviceId().equals(deviceId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Drops the devices at other locations and gives them.
         */
        synchronized List<Device> keepDevices(List<String> locations) {
            List<Device> gone = new ArrayList<>();
            Iterator<Map.Entry<String, Device>> it = devices.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Device> entry = it.next();
                // For example, devices at "/a" and "/b" with locations ["/a"] leave "/a" and
                // return the "/b" device with its description removed.
                if (!locations.contains(entry.getKey())) {
                    gone.add(entry.getValue());
                    descriptions.remove(entry.getKey());
                    it.remove();
                }
            }
            return gone;
        }

        @Override
        public void onConnected(IXmpClient client) {
            // Wakes the scan thread so the newly connected host is searched at once instead of
            // after the interval.
            synchronized (UpnpRuntimeImpl.this) {
                UpnpRuntimeImpl.this.notifyAll();
            }
        }

        @Override
        public void onDisconnected(IXmpClient client) {
            // Runs on the client's callback thread; its devices are lost and its subscriptions
            // expire.
            onHostClosed(this);
        }

        @Override
        public void handleMessage(IXmpConnection connection, String from, String message) {
            // Every message is handed to onNotify, which drops what does not parse as a Notify.
            onNotify(message);
        }
    }

    /**
     * Held by the control point: the host that accepted it, the info whose subscription id
     * incoming Notify messages are matched against, and the handler for events and expiry.
     */
    private static class Subscription {
        final RemoteHost host;
        final SubscriptionInfo info;
        final UpnpEventHandler handler;

        Subscription(RemoteHost host, SubscriptionInfo info, UpnpEventHandler handler) {
            this.host = host;
            this.info = info;
            this.handler = handler;
        }
    }

    /**
     * Ties a registered device to the handler that serveInvoke calls for its actions.
     */
    private static class Registration {
        final Device device;
        final UpnpActionHandler handler;

        Registration(Device device, UpnpActionHandler handler) {
            this.device = device;
            this.handler = handler;
        }
    }

    /**
     * A subscription held by this host for a control point's connection.
     */
    private static class Subscriber {
        final IXmpConnection connection;
        final String deviceId;
        final String serviceId;
        /**
         * A new random id per Subscriber, returned in the Subscribe reply and echoed in every
         * Notify and Unsubscribe.
         */
        final String subscriptionId = UUID.randomUUID().toString();

        Subscriber(IXmpConnection connection, String deviceId, String serviceId) {
            this.connection = connection;
            this.deviceId = deviceId;
            this.serviceId = serviceId;
        }
    }
}

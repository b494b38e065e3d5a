// Stands in for a TV's MiAVTransport 0.5 service: SetAVTransportURI, Play, Stop, GetTransportInfo
// and GetMediaInfo on its one instance (0), with TransportState evented. Play of a
// wfd://host:port/... URI connects to the phone's Wi-Fi display source at that address and
// reports PLAYING; Stop, or the phone closing the connection, reports STOPPED.
package com.xiaomi.miplay.stubs;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiAVTransport;

import miui.upnp.manager.host.ServiceHandler;
import miui.upnp.runtime.UpnpPublisher;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.PropertyDefinition;

public class TvAVTransport extends ServiceHandler {
    private static final String TAG = TvAVTransport.class.getSimpleName();
    private static final ServiceType SERVICE_TYPE = new ServiceType("MiAVTransport", "0.5");
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final String INSTANCE_ID = "InstanceID";
    private static final String TRANSPORT_STATE = MiAVTransport.PROPERTY_TransportState;
    private static final String TRANSPORT_URI = MiAVTransport.PROPERTY_AVTransportURI;
    private static final String TRANSPORT_URI_METADATA = MiAVTransport.PROPERTY_AVTransportURIMetaData;

    private final Service service = new Service(SERVICE_TYPE);
    private final UpnpPublisher publisher;
    private Socket stream;

    public TvAVTransport(Device device, UpnpPublisher publisher) {
        this.publisher = publisher;
        service.setServiceId(toServiceId(SERVICE_TYPE));
        service.setScpdUrl(toScpdUrl(device.getDeviceId(), SERVICE_TYPE));
        service.setControlUrl(toCtrlUrl(device.getDeviceId(), SERVICE_TYPE));
        service.setEventSubUrl(toEventUrl(device.getDeviceId(), SERVICE_TYPE));

        service.addAction(action(MiAVTransport.ACTION_SetAVTransportURI, INSTANCE_ID + ">A_ARG_TYPE_InstanceID",
                "CurrentURI>" + TRANSPORT_URI, "CurrentURIMetaData>" + TRANSPORT_URI_METADATA));
        // The Play action declares a Speed argument, but onAction never reads it, so playback here
        // always starts at normal speed, whereas a UPnP AVTransport plays at the speed it is asked
        // for.
        service.addAction(action(MiAVTransport.ACTION_Play, INSTANCE_ID + ">A_ARG_TYPE_InstanceID",
                "Speed>TransportPlaySpeed"));
        service.addAction(action(MiAVTransport.ACTION_Stop, INSTANCE_ID + ">A_ARG_TYPE_InstanceID"));
        service.addAction(action(MiAVTransport.ACTION_GetTransportInfo, INSTANCE_ID + ">A_ARG_TYPE_InstanceID",
                "CurrentTransportState<" + TRANSPORT_STATE, "CurrentTransportStatus<TransportStatus",
                "CurrentSpeed<TransportPlaySpeed"));
        service.addAction(action(MiAVTransport.ACTION_GetMediaInfo, INSTANCE_ID + ">A_ARG_TYPE_InstanceID",
                "NrTracks<NumberOfTracks", "MediaDuration<CurrentMediaDuration", "CurrentURI<" + TRANSPORT_URI,
                "CurrentURIMetaData<" + TRANSPORT_URI_METADATA, "NextURI<NextAVTransportURI",
                "NextURIMetaData<NextAVTransportURIMetaData", "PlayMedium<PlaybackStorageMedium",
                "RecordMedium<RecordStorageMedium", "WriteStatus<RecordMediumWriteStatus"));

        service.addProperty(new PropertyDefinition("A_ARG_TYPE_InstanceID", DataType.UI4, false));
        service.addProperty(new PropertyDefinition("NumberOfTracks", DataType.UI4, false));
        service.addProperty(new PropertyDefinition(TRANSPORT_STATE, DataType.STRING, true));
        for (String name : new String[] {TRANSPORT_URI, TRANSPORT_URI_METADATA, "TransportPlaySpeed",
                "TransportStatus", "CurrentMediaDuration", "NextAVTransportURI", "NextAVTransportURIMetaData",
                "PlaybackStorageMedium", "RecordStorageMedium", "RecordMediumWriteStatus"}) {
            service.addProperty(new PropertyDefinition(name, DataType.STRING, false));
        }
        service.setPropertyValue(TRANSPORT_STATE, "STOPPED");
        service.setPropertyValue(TRANSPORT_URI, "");
        service.setPropertyValue(TRANSPORT_URI_METADATA, "");
        service.cleanPropertyState();
        device.addService(service);
    }

    /**
     * Arguments as "name>variable" (in) or "name<variable" (out).
     */
    private static Action action(String name, String... arguments) {
        Action action = new Action(name);
        for (String argument : arguments) {
            boolean in = argument.contains(">");
            String[] parts = argument.split(in ? ">" : "<");
            action.addArgument(new Argument(parts[0], in ? Argument.Direction.IN : Argument.Direction.OUT, parts[1]));
        }
        return action;
    }

    public synchronized String getTransportState() {
        return (String) service.getPropertyValue(TRANSPORT_STATE);
    }

    public synchronized String getTransportURI() {
        return (String) service.getPropertyValue(TRANSPORT_URI);
    }

    @Override
    public synchronized UpnpError onAction(ActionInfo info) {
        if (!Long.valueOf(0).equals(info.getArgumentValue(INSTANCE_ID))) {
            return UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
        }
        String name = info.getAction().getName();
        if (name.equals(MiAVTransport.ACTION_SetAVTransportURI)) {
            service.setPropertyValue(TRANSPORT_URI, info.getArgumentValue("CurrentURI"));
            service.setPropertyValue(TRANSPORT_URI_METADATA, info.getArgumentValue("CurrentURIMetaData"));
            return UpnpError.OK;
        } else if (name.equals(MiAVTransport.ACTION_Play)) {
            return play();
        } else if (name.equals(MiAVTransport.ACTION_Stop)) {
            stopPlayback();
            return UpnpError.OK;
        } else if (name.equals(MiAVTransport.ACTION_GetTransportInfo)) {
            info.setArgumentValue("CurrentTransportState", getTransportState(), Argument.Direction.OUT);
            info.setArgumentValue("CurrentTransportStatus", "OK", Argument.Direction.OUT);
            // CurrentSpeed is fixed at "1" and CurrentTransportStatus at "OK" whatever happened,
            // whereas a UPnP AVTransport reports its actual speed and its actual status.
            info.setArgumentValue("CurrentSpeed", "1", Argument.Direction.OUT);
            return UpnpError.OK;
        } else if (name.equals(MiAVTransport.ACTION_GetMediaInfo)) {
            info.setArgumentValue("NrTracks", stream != null ? 1L : 0L, Argument.Direction.OUT);
            info.setArgumentValue("MediaDuration", "", Argument.Direction.OUT);
            info.setArgumentValue("CurrentURI", getTransportURI(), Argument.Direction.OUT);
            info.setArgumentValue("CurrentURIMetaData", service.getPropertyValue(TRANSPORT_URI_METADATA), Argument.Direction.OUT);
            info.setArgumentValue("NextURI", "", Argument.Direction.OUT);
            info.setArgumentValue("NextURIMetaData", "", Argument.Direction.OUT);
            info.setArgumentValue("PlayMedium", "NETWORK", Argument.Direction.OUT);
            info.setArgumentValue("RecordMedium", "NOT_IMPLEMENTED", Argument.Direction.OUT);
            info.setArgumentValue("WriteStatus", "NOT_IMPLEMENTED", Argument.Direction.OUT);
            return UpnpError.OK;
        }
        return UpnpError.UPNP_ACTION_NOT_IMPLEMENTED;
    }

    /**
     * Plays this URI, as when the TV was told so before the phone looked.
     */
    public synchronized UpnpError playUri(String uri) {
        service.setPropertyValue(TRANSPORT_URI, uri);
        return play();
    }

    /**
     * Connects to the wfd:// source of the current URI; fails when it is not one or does not
     * accept.
     */
    private UpnpError play() {
        URI uri = URI.create(getTransportURI());
        if (!"wfd".equals(uri.getScheme())) {
            return UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
        }
        closeStream();
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            Log.e(TAG, "connect to " + uri + " failed: " + e);
            return UpnpError.UPNP_ACTION_FAILED;
        }
        stream = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    while (in.read() != -1) {
                        // The picture itself is not shown.
                    }
                } catch (IOException e) {
                    Log.d(TAG, "stream ended: " + e.getMessage());
                }
                onStreamClosed(socket);
            }
        }, TAG);
        reader.setDaemon(true);
        reader.start();
        setTransportState("PLAYING");
        return UpnpError.OK;
    }

    /**
     * Stops playing, as the TV's own stop key does.
     */
    public synchronized void stopPlayback() {
        closeStream();
        setTransportState("STOPPED");
    }

    private synchronized void onStreamClosed(Socket socket) {
        if (stream == socket) {
            Log.i(TAG, "the source closed the stream");
            stopPlayback();
        }
    }

    private void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
            stream = null;
        }
    }

    private void setTransportState(String state) {
        service.setPropertyValue(TRANSPORT_STATE, state);
        try {
            publisher.sendEvents(service);
        } catch (UpnpException e) {
            Log.e(TAG, "sendEvents failed: " + e.getMessage());
        }
        service.cleanPropertyState();
    }
}

/*
 * Holds the projection state that the service changes and broadcasts: the media server, the active
 * renderer and its media type, the media status, the server status, and the preferences where each
 * renderer's media type is kept. The parcel form carries only the server, the renderer, the media
 * type and the media status. A copy read from a parcel therefore has no preferences and keeps the
 * default server status of Stopped.
 */
package com.xiaomi.miplay.projection;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.miplay.MediaStatus;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection.MediaType;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

public class ProjectionStatus implements Parcelable {
    private SharedPreferences config;
    private MiMediaServer mMediaServer;
    private MiMediaRenderer mActiveRender;
    private MediaStatus mServerStatus = MediaStatus.Stopped;

    private MediaType mMediaType = MediaType.UNDEFINED;

    private MediaStatus mStatus = MediaStatus.Stopped;

    public ProjectionStatus(SharedPreferences pref) {
        config = pref;
    }

    protected ProjectionStatus(Parcel in) {
        mMediaServer = in.readParcelable(MiMediaServer.class.getClassLoader());
        mActiveRender = in.readParcelable(MiMediaRenderer.class.getClassLoader());
        int mediaTypeOrdinal = in.readInt();
        // -1 marks null; the ordinals hold only while both sides share the same enum order.
        mMediaType = mediaTypeOrdinal == -1 ? null : MediaType.values()[mediaTypeOrdinal];
        int statusOrdinal = in.readInt();
        mStatus = statusOrdinal == -1 ? null : MediaStatus.values()[statusOrdinal];
    }

    public MiMediaServer getMediaServer() {
        return mMediaServer;
    }

    public void setMediaServer(MiMediaServer mediaServer) {
        mMediaServer = mediaServer;
    }

    public MiMediaRenderer getActiveRender() {
        return mActiveRender;
    }

    /**
     * The renderer and its type are always set together; passing null with UNDEFINED clears the
     * active projection.
     */
    public void setActiveRender(MiMediaRenderer render, MediaType type) {
        mActiveRender = render;
        mMediaType = type;
    }

    /**
     * The key is the renderer's device id followed by "_MediaType", so the saved type follows the
     * device and not this object.
     */
    private static String getMediaTypePrefKey(MiMediaRenderer render) {
        return render.device.getDeviceId() + "_MediaType";
    }

    public void saveMediaType(MiMediaRenderer renderer, MediaType type) {
        // UNDEFINED is never written, so an earlier saved type is kept.
        if (type == MediaType.UNDEFINED) {
            return;
        }

        SharedPreferences.Editor editor = config.edit();
        editor.putString(getMediaTypePrefKey(renderer), type.getValue());
        // commit writes to storage right away on the calling thread (the service's handler
        // thread).
        editor.commit();
    }

    public MediaType restoreMediaType(MiMediaRenderer renderer) {
        // Uses video when no value is saved for this renderer.
        String value = config.getString(getMediaTypePrefKey(renderer), MediaType.V_VIDEO.getValue());
        return MediaType.retrieveType(value);
    }

    public MediaType getActiveRenderMediaType() {
        // With no active renderer it reports UNDEFINED, whatever mMediaType holds.
        return getActiveRender() != null ? mMediaType : MediaType.UNDEFINED;
    }

    public MediaStatus getMediaStatus() {
        // With no active renderer it reports Stopped, whatever mStatus holds.
        return getActiveRender() != null ? mStatus : MediaStatus.Stopped;
    }

    public void setMediaStatus(MediaStatus status) {
        mStatus = status;
    }

    public void setMediaServerStatus(MediaStatus status) {
        mServerStatus = status;
    }

    public MediaStatus getMediaServerStatus() {
        return mServerStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMediaServer, 0);
        dest.writeParcelable(mActiveRender, 0);
        dest.writeInt(mMediaType == null ? -1 : mMediaType.ordinal());
        // Same -1 marker as the media type, read back in the same order as in the parcel
        // constructor.
        dest.writeInt(mStatus != null ? mStatus.ordinal() : -1);
    }

    public static final Creator<ProjectionStatus> CREATOR = new Creator<ProjectionStatus>() {
        @Override
        public ProjectionStatus createFromParcel(Parcel in) {
            return new ProjectionStatus(in);
        }

        @Override
        public ProjectionStatus[] newArray(int size) {
            return new ProjectionStatus[size];
        }
    };
}

/*
 * Carries the arguments of one projection request to ProjectionWorker. A job holds a server, a
 * target renderer, a handler and a media type. The constructor sets all four through the setters.
 * The worker reads the server, renderer and media type when it runs the job, and a null renderer
 * there asks it to stop the current projection.
 */
package com.xiaomi.miplay.source.ctrlpoint.projection;

import android.os.Handler;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

import miui.upnp.utils.worker.Job;

public class ProjectionJob extends Job {
	
	private MiMediaRenderer renderer;
	private MiMediaServer server;
	private Handler handler;
	private MediaProjection.MediaType mediaType;
	
	public ProjectionJob(
			MiMediaServer server,
			MiMediaRenderer renderer, 
			Handler handler,
			MediaProjection.MediaType mediaType) {
		setServer(server);
		setRenderer(renderer);
		setHandler(handler);
		setMediaType(mediaType);
	}
	
	public MiMediaRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(MiMediaRenderer renderer) {
		this.renderer = renderer;
	}

	public MiMediaServer getServer() {
		return server;
	}

	public void setServer(MiMediaServer server) {
		this.server = server;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public MediaProjection.MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaProjection.MediaType mediaType) {
		this.mediaType = mediaType;
	}


}

/*
 * Runs queued ProjectionJobs and remembers which renderer the last job targeted, so each job
 * becomes a start, a stop or a switch. The new job's renderer is compared with the previous one. A
 * switch stops the old renderer and then starts the new one. A null renderer stops the previous
 * one. A repeat of the same renderer does nothing.
 */
package com.xiaomi.miplay.source.ctrlpoint.projection;

import android.content.Context;
import android.util.Log;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

import miui.upnp.utils.worker.Job;
import miui.upnp.utils.worker.Worker;

public class ProjectionWorker extends Worker {
	
	private String TAG = ProjectionWorker.class.getSimpleName();
	
	private ProjectionController controller = null;
	private MiMediaRenderer curRenderer = null;
	private MiMediaRenderer preRenderer = null;
	
	public ProjectionWorker(Context context) {
		super(context);
	}

	@Override
	public void initialize() {
		// Both renderers are reset, so the first job after initialization is treated as a fresh
		// start.
		controller = ProjectionController.getInstance();
		curRenderer = null;
		preRenderer = null;
	}

	@Override
	public void destroy() {
		controller = null;
	}

	@Override
	public void execute(Job job) {
		// Any Job that is not a ProjectionJob throws ClassCastException here.
		ProjectionJob pjob = (ProjectionJob)job;
		
		curRenderer = pjob.getRenderer();
		
		MiMediaServer server = pjob.getServer();
		// Returning here leaves preRenderer unchanged, so the next job is still compared with the
		// last renderer that passed this check.
		if(null == server) {
			Log.e(TAG, "Server device can't be null");
		    return;
		}

		// Reference comparison: a job for the renderer already in use, or two stop jobs in a row
		// (both null), is skipped.
		if ((preRenderer == curRenderer)) {
			Log.e(TAG, "Duplicate operation does not proceed");
			return;
		}
	
		if(preRenderer != null && curRenderer != null){			
			// The new renderer is started even if stopping the old one failed.
			boolean result = controller.doStop(server, preRenderer);
			Log.v(TAG, String.format("[Switch] Stop Renderer Device [%s] %s ", preRenderer.device.getAddress(), (result ? "succeed" : "failed")));
			
			result = controller.doStart(server, curRenderer, pjob.getMediaType());
			Log.v(TAG, String.format("[Switch] Start Renderer Device [%s] %s projection %s ", curRenderer.device.getAddress(), pjob.getMediaType().getValue(), (result?"succeed":"failed")));
		} else if (preRenderer == null && curRenderer !=null){
			boolean result = controller.doStart(server, curRenderer, pjob.getMediaType());
			Log.v(TAG, String.format("Start Renderer Device [%s] %s projection %s ", curRenderer.device.getAddress(), pjob.getMediaType().getValue(), (result?"succeed":"failed")));
		} else if (preRenderer !=null && curRenderer ==null){
			boolean result = controller.doStop(server, preRenderer);
			Log.v(TAG, String.format("Stop Renderer Device [%s] %s ", preRenderer.device.getAddress(), (result ? "succeed" : "failed")));			
		}
	  
		// Recorded whatever the outcome, so after a failed start a repeated job for the same
		// renderer is treated as a duplicate and not retried.
		preRenderer = curRenderer;				
	}
}

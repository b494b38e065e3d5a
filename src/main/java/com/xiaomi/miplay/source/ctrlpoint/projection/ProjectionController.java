/*
 * Runs projection commands for a server and renderer pair through one shared instance, which hands
 * each step to ProjectionControllerImpl. Starting creates a session and then starts projection.
 * Stopping does the reverse: it stops projection and then destroys the session. Every public
 * command is synchronized on the instance, so only one command runs at a time. Each command
 * returns false when an argument is null or a step fails, and logs which step failed; start and
 * stop also log timing splits for each step.
 */
package com.xiaomi.miplay.source.ctrlpoint.projection;

import android.util.Log;

import com.xiaomi.miplay.common.performance.TimingLogger;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

import miui.upnp.manager.ctrlpoint.AbstractDevice;

public class ProjectionController {
	
	private static final String TAG = ProjectionController.class.getSimpleName();
	
	@SuppressWarnings("rawtypes")
	private static final Class classLock = ProjectionController.class;
	
	private static ProjectionController instance = null;
	private ProjectionControllerImpl impl = null;
	
	public static enum ProjectionState { 
		UNDEFINED,
		STOPPED,
		STARTED;
		private static final String CONST_UNDEFINED = "UNDEFINED";
		private static final String CONST_V_STOPPED = "STOPPED";
		private static final String CONST_V_STARTED = "STARTED";
		/**
		 * Only an exact, case-sensitive match picks STOPPED or STARTED, and any other text gives
		 * UNDEFINED; a null state throws NullPointerException because equals is called on it.
		 */
		public static ProjectionState retrieveType(String state) {
			return state.equals(CONST_UNDEFINED)
					? UNDEFINED
					: (state.equals(CONST_V_STOPPED)
							? STOPPED
							: (state.equals(CONST_V_STARTED)
									? STARTED 
									: UNDEFINED));
		}
		/**
		 * UNDEFINED falls to the default branch, so only STOPPED and STARTED produce a non-null
		 * string.
		 */
		public String getValue() {
			String state = null;
			switch (this) {
			case STOPPED: {
				state = CONST_V_STOPPED;
				break;
			}
			case STARTED: {
				state = CONST_V_STARTED;
				break;
			}
			default: {
				break;
			}
			}
			return state;
		}
	}
	
	/**
	 * Out-parameter holder filled by the impl, because the query methods already use their boolean
	 * return to report success.
	 */
	public static class GetState_Result {
		public ProjectionState curState;
	}
	
	public static class IsMatched_Result {
		public boolean isMatched;
	}
	
	private ProjectionController() {
		impl = new ProjectionControllerImpl();
	}
	
	/**
	 * The null check and creation happen under the class lock, so threads calling this at the same
	 * time for the first time all receive the same instance.
	 */
	public static ProjectionController getInstance() {
		synchronized (classLock) {
			if (instance == null) instance = new ProjectionController();
			return instance;
		}
	}
	
	/**
	 * Projection is started only after the session has been created, and true is returned only
	 * when both steps succeed.
	 */
	synchronized public boolean doStart(
			MiMediaServer server,
			MiMediaRenderer renderer, 
			MediaProjection.MediaType mediaType) {
		boolean ret = false;
		if (server != null && renderer != null) {
			
			TimingLogger timings = new TimingLogger(TAG, "doStart()");
			timings.setPrintRealtime (true);
			
			// create session
			ret = impl.doCreateSession(server, renderer);
			timings.addSplit("doCreateSession");
			if (!ret) {
				Log.e(TAG, "doStart -> doCreateSession failed");
			} 
			else {	
				// start projection
				ret = impl.doStartProjection(server, renderer, mediaType);
				timings.addSplit("doStartProjection");
				if (!ret) {
					Log.e(TAG, "doStart -> doStartProjection failed");
				}	
			}
			timings.dumpToLog();
		} else {
			Log.e(TAG, "doStart param is invalid");
		}
		return ret;
	}
	
	/**
	 * The session is destroyed only if stopping projection succeeded, so a failed stop leaves the
	 * session in place and returns false.
	 */
	synchronized public boolean doStop(
			MiMediaServer server, 
			MiMediaRenderer renderer) {
		boolean ret = false;
		if (server != null && renderer != null) {
			
			TimingLogger timings = new TimingLogger(TAG, "doStop");
			
			// stop projection
			ret = impl.doStopProjection(server, renderer);
			timings.addSplit("doStopProjection");
			if (!ret) {
				Log.e(TAG, "doStop -> doStopProjection failed");
			} else {
				// destroy session
				ret = impl.doDestroySession(server, renderer);
				timings.addSplit("doDestroySession");
				if (!ret) {
					Log.e(TAG, "doStop -> doDestroySession failed");
				}
			}
			
			timings.dumpToLog();
		} else {
			Log.e(TAG, "doStop param is invalid");
		}
		return ret;
	}
	
	/**
	 * Dispatches on the runtime type of the device: servers and renderers go to their own impl
	 * query, and any other AbstractDevice subclass returns false without touching result.
	 */
	synchronized public boolean doGetState(
			AbstractDevice device, 
			GetState_Result result) {
		boolean ret = false;
		if (device == null) {
			Log.e(TAG, "doGetState param is invalid");
		} else {
			if (device instanceof MiMediaServer) {
				ret = impl.doGetServerState((MiMediaServer)device, result);
			} else if (device instanceof MiMediaRenderer) {
				ret = impl.doGetRendererState((MiMediaRenderer)device, result);
			} else {
				Log.e(TAG, "unknow device type");
				ret = false;
			}
			if (!ret) {
				Log.e(TAG, "doGetState failed");
			}
		}
		return ret;
	}
	
	/**
	 * The return value tells whether the query itself succeeded; the match answer is in
	 * result.isMatched only when this returns true.
	 */
	synchronized public boolean doIsMatched(
			MiMediaServer server, 
			MiMediaRenderer renderer,
			IsMatched_Result result) {
		boolean ret = false;
		if (server != null && renderer != null) {
			ret = impl.doIsMatched(server, renderer, result);
			if (!ret) {
				Log.e(TAG, "doIsMatched failed");
			}
		} else {
			Log.e(TAG, "doIsMatched param is invalid");
		}
		return ret;
	}
	
}

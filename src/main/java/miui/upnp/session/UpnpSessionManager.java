/*
 * Process-wide registry of live sessions, keyed by session id. getInstance lazily builds the
 * single instance under a class lock, and initialize supplies the Context that every later
 * session's channel is built with. Creation, destruction and the bulk teardown are synchronized on
 * the instance, so the map is never changed by two threads at once.
 */
package miui.upnp.session;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class UpnpSessionManager {
    private static final String TAG = "SessionManager";

    private static final Object classLock = UpnpSessionManager.class;
    private static UpnpSessionManager instance = null;

    private Context context;
    private Map<String, UpnpSession> sessions = new HashMap<>();

    public static UpnpSessionManager getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new UpnpSessionManager();
            }
            return instance;
        }
    }

    private UpnpSessionManager() {
    }

    /**
     * Must run before doCreateSession; otherwise a null Context reaches the channel factories.
     */
    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Clears the Context too, so sessions created afterwards get a null Context until initialize
     * runs again.
     */
    public synchronized void destroy() {
        context = null;
        for (UpnpSession session : sessions.values()) {
            // A failure in one session is printed and skipped, so the remaining sessions are still
            // destroyed and the map is still cleared.
            try {
                session.destroy();
            } catch (UpnpException e) {
                e.printStackTrace();
            }
        }
        sessions.clear();
    }

    public synchronized void doCreateSession(SessionInfo sessionInfo, UpnpSessionListener listener) throws UpnpException {
        Log.d(TAG, "doCreateSession");
        UpnpSession session = UpnpSession.create(context, sessionInfo, listener);
        // The key is the id that create wrote into sessionInfo; an equal id replaces the earlier
        // entry without destroying that session.
        sessions.put(sessionInfo.getSessionId(), session);
    }

    public synchronized void doDestroySession(String sessionId) throws UpnpException {
        Log.d(TAG, "doDestroySession");
        UpnpSession session = sessions.get(sessionId);
        if (session == null) {
            throw new UpnpException(UpnpError.SESSION_DESTROY, "sessionId not exist");
        }

        // If destroy throws, the entry stays in the map, because removal only happens after it.
        session.destroy();
        sessions.remove(sessionId);
    }

}

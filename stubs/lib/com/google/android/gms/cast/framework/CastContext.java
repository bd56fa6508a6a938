// Stand-in for Google Cast's CastContext, which no registry here serves.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * The app-wide cast state: one session manager for the process.
 */
public class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}

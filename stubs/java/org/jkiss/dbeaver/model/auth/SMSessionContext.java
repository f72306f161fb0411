// Host application API stand-in.
package org.jkiss.dbeaver.model.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SMSessionContext {
    private final Map<SMAuthSpace, SMSession> sessions = new ConcurrentHashMap<>();

    public void addSpaceSession(SMAuthSpace space, SMSession session) {
        sessions.put(space, session);
    }

    public SMSession getSpaceSession(DBRProgressMonitor monitor, SMAuthSpace space, boolean open) {
        return sessions.get(space);
    }
}

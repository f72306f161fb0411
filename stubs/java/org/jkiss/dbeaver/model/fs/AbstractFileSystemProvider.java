// Host application API stand-in.
package org.jkiss.dbeaver.model.fs;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractFileSystemProvider {
    public abstract DBFVirtualFileSystem[] getAvailableFileSystems(DBRProgressMonitor monitor, DBFFileSystemContainer fsContainer) throws DBException;

    public Map<String, ?> prepareEnv(Map<String, ?> env) {
        return env;
    }
}

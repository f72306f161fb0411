/*
 * Base for a file system over one cloud: keeps the cloud and the session context for subclasses,
 * asks the subclass for the root folders once, and returns that cached list afterwards.
 */
package com.renritor.cloud.model;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractCloudVirtualFileSystem<ROOT, CLOUD> implements DBFVirtualFileSystem {

    protected final CLOUD cloud;
    protected final SMSessionContext sessionContext;
    private List<ROOT> rootFolders;

    protected AbstractCloudVirtualFileSystem(CLOUD cloud, SMSessionContext sessionContext) {
        this.cloud = cloud;
        this.sessionContext = sessionContext;
    }

    public abstract CLOUD getCloud();

    protected abstract List<ROOT> getBucketsFromCloudSystem(DBRProgressMonitor monitor) throws DBException;

    public synchronized List<ROOT> getRootFolders(DBRProgressMonitor monitor) throws DBException {
        // Null, not empty, means not loaded: an empty list is cached, while a fetch that throws
        // leaves the field null, so the next call tries again.
        if (rootFolders == null) {
            rootFolders = getBucketsFromCloudSystem(monitor);
        }
        return rootFolders;
    }
}

/*
 * A virtual file-system root that also reports a name.
 */
package com.renritor.cloud.model;

import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystemRoot;

public interface CPCloudFileSystemRoot extends DBFVirtualFileSystemRoot {

    String getName();
}

// Host application API stand-in.
package org.jkiss.dbeaver.model.fs;

import java.io.Closeable;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBFVirtualFileSystemRoot extends Closeable {
    DBFVirtualFileSystem getFileSystem();

    String getRootId();

    DBPImage getRootIcon();

    Path getRootPath(DBRProgressMonitor monitor) throws DBException;
}

// Host application API stand-in.
package org.jkiss.dbeaver.model.fs;

import java.net.URI;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBFVirtualFileSystem {
    String getFileSystemDisplayName();

    String getType();

    String getDescription();

    DBPImage getIcon();

    String getId();

    String getProviderId();

    Path getPathByURI(DBRProgressMonitor monitor, URI uri) throws DBException;

    boolean isDirectory(Path path);
}

// Host application API stand-in.
package org.jkiss.dbeaver.model.fs;

import java.nio.file.FileSystem;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.auth.SMSessionContext;

public class DBFUtils {
    private static final Map<FileSystem, String> mappedFileSystems = new ConcurrentHashMap<>();

    public static void mapFileSystem(FileSystem fileSystem, String fsId) {
        if (fsId == null) {
            mappedFileSystems.remove(fileSystem);
        } else {
            mappedFileSystems.put(fileSystem, fsId);
        }
    }

    public static SMSessionContext getSessionContext(DBFFileSystemContainer fsContainer) {
        return fsContainer.getSessionContext();
    }
}

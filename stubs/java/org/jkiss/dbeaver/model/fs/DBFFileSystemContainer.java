// Host application API stand-in.
package org.jkiss.dbeaver.model.fs;

import org.jkiss.dbeaver.model.auth.SMSessionContext;

public interface DBFFileSystemContainer {
    SMSessionContext getSessionContext();
}

// Example start doing the host's part. Usage: AZBExample AZB_URI [LOCAL_FILE_TO_COPY_THERE]
package example;

import com.renritor.cloud.azure.*;
import com.renritor.cloud.azure.storage.*;

import java.net.URI;
import java.nio.file.*;
import java.util.stream.Stream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AZBExample {

    public static DBFVirtualFileSystem[] openFileSystems(DBRProgressMonitor monitor) throws DBException {
        SMSessionContext sessionContext = new SMSessionContext();
        for (AzureCloud cloud : AzureCloudUtils.getAzureCloudProvider().getInstance().getAvailableClouds()) {
            sessionContext.addSpaceSession(cloud, new AzureCloudSession(cloud));
        }
        return new AZBFileSystemProvider().getAvailableFileSystems(monitor, () -> sessionContext);
    }

    public static void main(String[] args) throws Exception {
        DBRProgressMonitor monitor = new DBRProgressMonitor() { };
        AZBFileSystem fs = null;
        try {
            fs = (AZBFileSystem) openFileSystems(monitor)[0];
            Path path = fs.getPathByURI(monitor, URI.create(args[0]));
            if (args.length > 1) {
                Files.createDirectories(path.getParent());
                Files.copy(Path.of(args[1]), path, StandardCopyOption.REPLACE_EXISTING);
            }
            if (fs.isDirectory(path)) {
                try (Stream<Path> entries = Files.list(path)) {
                    entries.forEach(System.out::println);
                }
            } else {
                Files.copy(path, System.out);
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
        } finally {
            if (fs != null) {
                for (AZBFileSystemContainer root : fs.getRootFolders(monitor)) {
                    root.close();
                }
            }
        }
    }
}

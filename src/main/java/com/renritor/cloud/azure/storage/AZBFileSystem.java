/*
 * Exposes the blob containers of one configured Azure storage account as a virtual file system.
 * getBucketsFromCloudSystem gets Azure credentials from the session context, builds a storage
 * manager with them, finds the storage account whose name matches the configured account id and
 * wraps each of its containers in an AZBFileSystemContainer. getPathByURI takes a container name
 * from a URI, finds that container among the root folders and resolves the rest of the path
 * against the container's root path. isDirectory answers through a static cache that holds only
 * paths found to be directories.
 */
package com.renritor.cloud.azure.storage;

import com.azure.resourcemanager.storage.StorageManager;
import com.azure.resourcemanager.storage.fluent.models.ListContainerItemInner;
import com.azure.resourcemanager.storage.models.BlobContainer;
import com.azure.resourcemanager.storage.models.BlobContainers;
import com.azure.resourcemanager.storage.models.StorageAccount;
import com.renritor.cloud.azure.AzureCloud;
import com.renritor.cloud.azure.AzureCloudSession;
import com.renritor.cloud.model.AbstractCloudVirtualFileSystem;
import com.renritor.net.auth.azure.AuthModelAzureCredentials;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class AZBFileSystem extends AbstractCloudVirtualFileSystem<AZBFileSystemContainer, AzureCloud> {

    private static final Log log = Log.getLog(AZBFileSystem.class);

    public AZBFileSystem(AzureCloud cloud, SMSessionContext sessionContext) {
        super(cloud, sessionContext);
    }

    @Override
    public AzureCloud getCloud() {
        return cloud;
    }

    @Override
    public String getFileSystemDisplayName() {
        return cloud.getName();
    }

    /**
     * @return FS type
     */
    @Override
    public String getType() {
        return "azb";
    }

    @Override
    public String getDescription() {
        return "Azure BLOB Storage for " + cloud.getName();
    }

    @Override
    public DBPImage getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return cloud.getCloudId();
    }

    @Override
    public String getProviderId() {
        return "azure-storage";
    }

    @Override
    protected List<AZBFileSystemContainer> getBucketsFromCloudSystem(DBRProgressMonitor monitor) throws DBException {
        // getAuthCredentials throws when the session is not an Azure one, so a null here means the
        // Azure session itself carried no credentials.
        AuthModelAzureCredentials credentials = getAuthCredentials(monitor);

        if (credentials == null) {
            throw new DBException("Error of obtaining auth credential.");
        }

        // A token for the management resource is passed to StorageManager::authenticate, which
        // builds the manager used for account and container lookups.
        StorageManager manager = credentials.authenticateWithToken(monitor,
            AuthModelAzureCredentials.Resource.MANAGEMENT, StorageManager::authenticate);
        if (manager == null) {
            throw new DBException("Error of accessing storage manager.");
        }

        List<AZBFileSystemContainer> containerList = Collections.synchronizedList(new ArrayList<>());

        BlobContainers blobContainers = manager.blobContainers();
        // Every storage account the credentials can list is fetched, and the first one whose name
        // equals the configured account id is kept; if none matches, the method returns an empty
        // list instead of failing.
        StorageAccount account = manager.storageAccounts().list()
            .stream()
            .filter(a -> a.name().equals(getCloud().getCloudConfiguration().getStorageAccountId()))
            .findFirst()
            .orElse(null);

        if (account != null) {
            // The listing gives only summary items, so each container name is looked up again with
            // get, which costs one extra management request per container.
            for (ListContainerItemInner cl : blobContainers.list(account.resourceGroupName(), account.name())) {
                String containerName = cl.name();
                BlobContainer blobContainer = blobContainers.get(
                    account.resourceGroupName(),
                    account.name(),
                    containerName);

                containerList.add(new AZBFileSystemContainer(this, account, blobContainer));
            }
        }
        return containerList;
    }

    @Override
    public Path getPathByURI(DBRProgressMonitor monitor, URI uri) throws DBException {
        // The container name starts from the URI host, with the authority as the fallback
        // argument, and may be replaced by the path form handled below.
        String containerName = CommonUtils.toString(uri.getHost(), uri.getAuthority());
        String uriPath = uri.getPath();
        // In the form "/mycontainer:/dir/file.txt", ":/" is found at index 12, so the name becomes
        // "/mycontainer" minus its leading slash and the path becomes "dir/file.txt", starting at
        // index 14.
        int containerNameDiv = uriPath.indexOf(":/");
        if (containerNameDiv != -1) {
            containerName = uriPath.substring(0, containerNameDiv);
            if (containerName.startsWith("/")) {
                containerName = containerName.substring(1);
            }
            uriPath = uriPath.substring(containerNameDiv + 2);
        }
        if (CommonUtils.isEmpty(containerName)) {
            // A bare "/mycontainer:" path names the container itself, so the remaining path is
            // emptied and the container root is returned.
            if (uriPath.startsWith("/") && uriPath.endsWith(":")) {
                containerName = uriPath.substring(1, uriPath.length() - 1);
                uriPath = "";
            } else {
                throw new DBException("Cannot extract storage container name from URI '" + uri + "'");
            }
        }
        List<AZBFileSystemContainer> roots = getRootFolders(monitor);
        String finalContainerName = containerName;
        // Matching is exact and case-sensitive on the container name; an unknown name fails with
        // DBException.
        AZBFileSystemContainer container = roots.stream()
            .filter(c -> c.getName().equals(finalContainerName))
            .findFirst()
            .orElseThrow(() -> new DBException("Cannot find container '" + finalContainerName + "'"));

        Path rootPath = container.getRootPath(monitor);
        // An empty remaining path yields the container root itself; any other path is resolved
        // relative to that root.
        return CommonUtils.isEmpty(uriPath) ? rootPath : rootPath.resolve(uriPath);
    }

    /**
     * Static, so all AZBFileSystem instances share it, keyed by the full path URI string.
     */
    private static final Map<String, Boolean> directoryFlagCache = new ConcurrentHashMap<>();

    @Override
    public boolean isDirectory(Path path) {
        // Cache directory flags per path URI
        String pathString = path.toUri().toString();
        Boolean isDir = directoryFlagCache.get(pathString);
        // Only a directory is kept: a path that is no directory yet may become one.
        if (isDir == null) {
            // Container roots are written with a trailing ':' and are treated as directories
            // without asking the NIO provider.
            if (pathString.endsWith(":")) {
                // This is container name.
                // Non-empty directory is always a directory, so we won't check for NIO
                isDir = true;
            } else {
                try {
                    // Any failure from the NIO check is logged at debug level and counted as "not
                    // a directory", which is then not cached.
                    isDir = Files.isDirectory(path);
                } catch (Exception e) {
                    log.debug("Error determining that file is a directory", e);
                    isDir = false;
                }
            }
            if (isDir) {
                directoryFlagCache.put(pathString, isDir);
            }
        }
        return isDir;
    }

    /**
     * Only an AzureCloudSession is accepted; any other session type, or none, ends in DBException.
     */
    AuthModelAzureCredentials getAuthCredentials(DBRProgressMonitor monitor) throws DBException {
        SMSession session = sessionContext.getSpaceSession(monitor, cloud, true);
        if (session instanceof AzureCloudSession s) {
            return s.getCredentials();
        } else {
            throw new DBException("Can't obtain Azure cloud session from context");
        }
    }


}

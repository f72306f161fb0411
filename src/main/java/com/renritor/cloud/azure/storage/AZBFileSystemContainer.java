/*
 * Represents one Azure blob container as a file-system root and opens an NIO file system for it
 * through the Azure Blob NIO provider. The file system is created on the first getRootPath call,
 * its root directory is cached, and it is registered with DBFUtils under the owning file system's
 * id. Access uses a shared-key credential built from the account name and the account key in the
 * cloud configuration. close unregisters and closes that file system and clears the cache, so a
 * later getRootPath opens a new one.
 */
package com.renritor.cloud.azure.storage;

import com.azure.core.credential.TokenCredential;
import com.azure.core.management.profile.AzureProfile;
import com.azure.resourcemanager.storage.models.BlobContainer;
import com.azure.resourcemanager.storage.models.StorageAccount;
import com.azure.storage.blob.nio.AzureFileSystemProvider;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.renritor.cloud.model.CPCloudFileSystemRoot;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Azure storage container.
 * Represents container name.
 */
public class AZBFileSystemContainer implements CPCloudFileSystemRoot {

    private final AZBFileSystem fs;
    private final StorageAccount account;
    private final BlobContainer container;
    /**
     * Null until the first successful getRootPath, and set back to null by close.
     */
    private Path bucketPath;

    private transient TokenCredential tokenCredentials;
    private transient AzureProfile azureProfile;

    public AZBFileSystemContainer(AZBFileSystem fs, StorageAccount account, BlobContainer container) {
        this.fs = fs;
        this.account = account;
        this.container = container;
    }

    @Override
    public String getName() {
        return container.name();
    }

    @Override
    public DBFVirtualFileSystem getFileSystem() {
        return fs;
    }

    @Override
    public String getRootId() {
        return container.name();
    }

    @Override
    public DBPImage getRootIcon() {
        return null;
    }

    @Override
    public Path getRootPath(DBRProgressMonitor monitor) throws DBException {
        // Repeated calls reuse the same root, so the NIO file system is opened at most once until
        // close.
        if (bucketPath != null) {
            return bucketPath;
        }
        try {
            FileSystem azbFS = createFileSystem(monitor);
            // Only this container is passed as a file store, so the first root directory is taken
            // as the container's root.
            bucketPath = azbFS.getRootDirectories().iterator().next();
            // Maps the NIO file system to the owning file system's id; close removes the mapping
            // by mapping it to null.
            DBFUtils.mapFileSystem(azbFS, fs.getId());
            return bucketPath;
        } catch (Throwable e) {
            throw new DBException("Error resolving Azure container FS", e);
        }
    }

    private FileSystem createFileSystem(DBRProgressMonitor monitor) throws URISyntaxException, IOException, DBException {
        // The account's primary blob endpoint goes into the endpoint query parameter of the azb
        // root URI.
        URI rootURI = new URI("azb://?endpoint=" + account.endPoints().primary().blob());

        String storageAccountKey = fs.getCloud().getCloudConfiguration().getStorageAccountKey();
        // A null or empty key is rejected before any credential is built.
        if (CommonUtils.isEmpty(storageAccountKey)) {
            throw new DBException("Storage account key is missing");
        }

        StorageSharedKeyCredential cred = new StorageSharedKeyCredential(
            account.name(),
            storageAccountKey
        );

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("AzureStorageSharedKeyCredential", cred);
        // The value names only this container, so each root object opens a file system scoped to
        // its own container.
        config.put("AzureStorageFileStores", container.name()); // List of containers

        // A new provider instance is created on each call, so each container gets its own
        // FileSystem object.
        return new AzureFileSystemProvider().newFileSystem(rootURI, config);
    }

    @Override
    public void close() throws IOException {
        // Does nothing when the file system was never opened or was already closed.
        if (bucketPath != null) {
            DBFUtils.mapFileSystem(bucketPath.getFileSystem(), null);
            bucketPath.getFileSystem().close();
            bucketPath = null;
        }
    }
}

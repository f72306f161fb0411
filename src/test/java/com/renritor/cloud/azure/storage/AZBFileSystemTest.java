/*
 * Runs the Azure blob file system against local services set in the file named by azure.clouds,
 * using its cloud local. Setup opens one shared file system and writes the CSV blob that later
 * tests read; fileSystemWith builds a separate file system with a single setting changed, for the
 * error paths.
 */
package com.renritor.cloud.azure.storage;

import com.azure.storage.blob.nio.AzureFileSystemProvider;
import com.renritor.cloud.azure.*;
import example.AZBExample;

import java.io.FileReader;
import java.net.URI;
import java.nio.file.*;
import java.util.*;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.*;

class AZBFileSystemTest {

    static final DBRProgressMonitor monitor = new DBRProgressMonitor() { };
    static final String CONTENT = "id,value\n1,one\n";
    static AZBFileSystem fs;

    @BeforeAll
    static void openFileSystems() throws Exception {
        // The cast and index 0 rely on the provider returning a single AZBFileSystem, as
        // offersFileSystemsOfCloudsWithStorageAccount asserts.
        fs = (AZBFileSystem) AZBExample.openFileSystems(monitor)[0];
        Path blob = path("azb://data/a/b.csv");
        Files.createDirectories(blob.getParent());
        Files.writeString(blob, CONTENT);
    }

    static Path path(String uri) throws DBException {
        return fs.getPathByURI(monitor, URI.create(uri));
    }

    /**
     * A fresh Properties object, so the changed key leaves the provider's cached clouds alone; the
     * new cloud gets its own session and context.
     */
    static AZBFileSystem fileSystemWith(String key, String value) throws Exception {
        Properties properties = new Properties();
        properties.load(new FileReader(System.getProperty("azure.clouds")));
        properties.setProperty("local." + key, value);
        AzureCloud cloud = new AzureCloud("local", "", new AzureCloudConfiguration(properties, "local"));
        SMSessionContext sessionContext = new SMSessionContext();
        sessionContext.addSpaceSession(cloud, new AzureCloudSession(cloud));
        return new AZBFileSystem(cloud, sessionContext);
    }

    /**
     * The expected message may be in the exception itself or in its cause's text.
     */
    static void fails(String message, Executable call) {
        Throwable error = assertThrows(DBException.class, call);
        assertTrue((error + " " + error.getCause()).contains(message), error::toString);
    }

    @Test
    void offersFileSystemsOfCloudsWithStorageAccount() throws Exception {
        assertEquals(1, AZBExample.openFileSystems(monitor).length);
        assertEquals("local", fs.getId());
    }

    @Test
    void prepareEnvGivesSharedKeyCredential() throws Exception {
        // With a container and an account but no access key, prepareEnv must not add a shared-key
        // credential.
        Map<String, Object> env = new HashMap<>(Map.of("AzureStorageFileStores", "data", "AZURE_STORAGE_ACCOUNT", "devstoreaccount1"));
        assertFalse(new AZBFileSystemProvider().prepareEnv(env).containsKey("AzureStorageSharedKeyCredential"));
        env.put("AZURE_STORAGE_ACCOUNT_ACCESS_KEY", fs.getCloud().getCloudConfiguration().getStorageAccountKey());
        URI uri = URI.create("azb://?endpoint=http://127.0.0.1:10000/devstoreaccount1/");
        try (FileSystem nio = new AzureFileSystemProvider().newFileSystem(uri, new AZBFileSystemProvider().prepareEnv(env))) {
            assertEquals(CONTENT, Files.readString(nio.getPath("data:/a/b.csv")));
        }
        // env must still hold just its three entries, so prepareEnv may not add to the map it is
        // given.
        assertEquals(3, env.size());
    }

    @Test
    void listsContainersAsRootFolders() throws Exception {
        // Order matters: archive comes before data, and getRootPathReopensAfterClose takes index 1
        // as data.
        assertEquals(List.of("archive", "data"), fs.getRootFolders(monitor).stream().map(AZBFileSystemContainer::getName).toList());
        // No session for this cloud instance, a wrong secret, then an unknown account, which gives
        // an empty list.
        fails("Azure cloud session", () -> new AZBFileSystem(fs.getCloud(), new SMSessionContext()).getRootFolders(monitor));
        fails("sign-in refused", () -> fileSystemWith("clientSecret", "wrong").getRootFolders(monitor));
        assertEquals(List.of(), fileSystemWith("storageAccountId", "unknown").getRootFolders(monitor));
    }

    @Test
    void resolvesEachUriForm() throws Exception {
        // Two forms besides the authority form used in setup: the container with a colon as the
        // first path segment, and the container root resolved against a relative path.
        assertEquals(CONTENT, Files.readString(path("azb:///data:/a/b.csv")));
        assertEquals(CONTENT, Files.readString(path("azb:/data:").resolve("a/b.csv")));
        fails("Cannot extract storage container name", () -> path("azb:///a/b.csv"));
        fails("Cannot find container 'unknown'", () -> path("azb://unknown/b.csv"));
        fails("Storage account key is missing", () -> fileSystemWith("storageAccountKey", "").getPathByURI(monitor, URI.create("azb://data/")));
    }

    @Test
    void tellsDirectories() throws Exception {
        assertTrue(fs.isDirectory(path("azb:/data:")));
        assertFalse(fs.isDirectory(path("azb://data/a/b.csv")));
        Path later = path("azb://data/later");
        // The same Path becomes a directory after createDirectories, so isDirectory gives no
        // cached answer.
        assertFalse(fs.isDirectory(later));
        Files.createDirectories(later);
        assertTrue(fs.isDirectory(later));
    }

    @Test
    void getRootPathReopensAfterClose() throws Exception {
        AZBFileSystemContainer data = fs.getRootFolders(monitor).get(1);
        FileSystem opened = data.getRootPath(monitor).getFileSystem();
        // After close, getRootPath must open a new NIO file system instead of reusing the closed
        // one, and the blob stays readable.
        data.close();
        assertEquals(CONTENT, Files.readString(data.getRootPath(monitor).resolve("a/b.csv")));
        assertNotSame(opened, data.getRootPath(monitor).getFileSystem());
    }
}

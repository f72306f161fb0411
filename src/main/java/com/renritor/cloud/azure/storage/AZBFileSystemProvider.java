/*
 * Supplies the Azure blob file systems and prepares environments for them. getAvailableFileSystems
 * creates one AZBFileSystem for each available Azure cloud that has a storage account id, all
 * sharing the session context taken from the given container. prepareEnv adds a shared-key
 * credential when the environment holds both an account name and an access key.
 */
package com.renritor.cloud.azure.storage;

import com.azure.storage.common.StorageSharedKeyCredential;
import com.renritor.cloud.azure.AzureCloud;
import com.renritor.cloud.azure.AzureCloudProvider;
import com.renritor.cloud.azure.AzureCloudUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.AbstractFileSystemProvider;
import org.jkiss.dbeaver.model.fs.DBFFileSystemContainer;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class AZBFileSystemProvider extends AbstractFileSystemProvider {

    private static final String AZURE_STORAGE_ACCOUNT = "AZURE_STORAGE_ACCOUNT";
    private static final String AZURE_STORAGE_ACCOUNT_ACCESS_KEY = "AZURE_STORAGE_ACCOUNT_ACCESS_KEY";

    @Override
    public DBFVirtualFileSystem[] getAvailableFileSystems(DBRProgressMonitor monitor, DBFFileSystemContainer fsContainer) throws DBException {
        AzureCloudProvider provider = AzureCloudUtils.getAzureCloudProvider().getInstance();
        List<AzureCloud> clouds = provider.getAvailableClouds();
        SMSessionContext sessionContext = DBFUtils.getSessionContext(fsContainer);
        // Clouds without a storage account id are skipped, so the result may be an empty array.
        return clouds.stream()
            .filter(c -> !CommonUtils.isEmpty(c.getCloudConfiguration().getStorageAccountId())) // Use FS only for storage accounts
            .map(cloud -> new AZBFileSystem(cloud, sessionContext))
            .toArray(DBFVirtualFileSystem[]::new);
    }

    @Override
    public Map<String, ?> prepareEnv(Map<String, ?> env) {
        // The base result is copied into a new HashMap so entries can be added without changing
        // the map it returned.
        Map<String, Object> finalEnv = new HashMap<>(super.prepareEnv(env));
        // Both entries must be present; otherwise the environment is returned unchanged apart from
        // the copy.
        if (finalEnv.containsKey(AZURE_STORAGE_ACCOUNT) && finalEnv.containsKey(AZURE_STORAGE_ACCOUNT_ACCESS_KEY)) {
            StorageSharedKeyCredential azureCreds = new StorageSharedKeyCredential(
                String.valueOf(finalEnv.get(AZURE_STORAGE_ACCOUNT)),
                String.valueOf(finalEnv.get(AZURE_STORAGE_ACCOUNT_ACCESS_KEY)));

            // The credential is added under the key the Azure NIO provider reads, and the two
            // source entries stay in the map.
            finalEnv.put("AzureStorageSharedKeyCredential", azureCreds);
        }
        return finalEnv;
    }
}

/*
 * Gives one process-wide AzureCloudProvider through a static descriptor, so every caller shares
 * the cloud list it reads from the settings file on first request.
 */
package com.renritor.cloud.azure;

public class AzureCloudUtils {

    private static final CloudProviderDescriptor azureCloudProvider = new CloudProviderDescriptor();

    public static CloudProviderDescriptor getAzureCloudProvider() {
        return azureCloudProvider;
    }

    public static class CloudProviderDescriptor {

        private final AzureCloudProvider instance = new AzureCloudProvider();

        public AzureCloudProvider getInstance() {
            return instance;
        }
    }
}

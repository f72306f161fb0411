/*
 * Reads one cloud's settings from a shared Properties object, each stored under the cloud id, a
 * dot and the setting name, so several clouds can share one file. Each getter reads the Properties
 * on every call and returns null for an unset key; nothing here checks a value or supplies a
 * default.
 */
package com.renritor.cloud.azure;

import java.util.Properties;

/**
 * Settings of one cloud. Unset endpoints mean the public Azure cloud.
 */
public class AzureCloudConfiguration {

    private final Properties properties;
    private final String prefix;

    public AzureCloudConfiguration(Properties properties, String cloudId) {
        this.properties = properties;
        // Example: cloud id local with key tenantId looks up local.tenantId.
        this.prefix = cloudId + ".";
    }

    private String get(String key) {
        return properties.getProperty(prefix + key);
    }

    public String getStorageAccountId() {
        return get("storageAccountId");
    }

    public String getStorageAccountKey() {
        return get("storageAccountKey");
    }

    public String getTenantId() {
        return get("tenantId");
    }

    public String getSubscriptionId() {
        return get("subscriptionId");
    }

    public String getClientId() {
        return get("clientId");
    }

    public String getClientSecret() {
        return get("clientSecret");
    }

    public String getAuthorityHost() {
        return get("authorityHost");
    }

    public String getResourceManagerEndpoint() {
        return get("resourceManagerEndpoint");
    }
}

/*
 * Holds one cloud's id, display name and settings; it has no equals or hashCode of its own, so map
 * lookups, such as a session context's, match only this same instance.
 */
package com.renritor.cloud.azure;

import org.jkiss.dbeaver.model.auth.SMAuthSpace;

public class AzureCloud implements SMAuthSpace {

    private final String cloudId;
    private final String name;
    private final AzureCloudConfiguration configuration;

    public AzureCloud(String cloudId, String name, AzureCloudConfiguration configuration) {
        this.cloudId = cloudId;
        this.name = name;
        this.configuration = configuration;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getName() {
        return name;
    }

    public AzureCloudConfiguration getCloudConfiguration() {
        return configuration;
    }
}

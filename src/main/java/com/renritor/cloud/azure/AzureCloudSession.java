/*
 * Per-cloud session kept in a session context; it builds the cloud's credential helper once, from
 * the cloud's configuration, and returns that same object on every call.
 */
package com.renritor.cloud.azure;

import com.renritor.net.auth.azure.AuthModelAzureCredentials;

import org.jkiss.dbeaver.model.auth.SMSession;

public class AzureCloudSession implements SMSession {

    private final AuthModelAzureCredentials credentials;

    public AzureCloudSession(AzureCloud cloud) {
        this.credentials = new AuthModelAzureCredentials(cloud.getCloudConfiguration());
    }

    public AuthModelAzureCredentials getCredentials() {
        return credentials;
    }
}

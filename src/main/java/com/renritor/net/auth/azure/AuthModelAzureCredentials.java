/*
 * Signs in on each call with a cloud's tenant, client id and client secret, then gives a
 * caller-supplied factory a credential holding that token and a profile with the cloud's tenant,
 * subscription and endpoints. Endpoints start from the public Azure set, and a configured
 * authority host or resource manager endpoint replaces its entry.
 */
package com.renritor.net.auth.azure;

import com.azure.core.credential.AccessToken;
import com.azure.core.credential.TokenCredential;
import com.azure.core.credential.TokenRequestContext;
import com.azure.core.management.AzureEnvironment;
import com.azure.core.management.profile.AzureProfile;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.renritor.cloud.azure.AzureCloudConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;
import reactor.core.publisher.Mono;

/**
 * Signs in to Microsoft Entra ID with a cloud's client secret.
 */
public class AuthModelAzureCredentials {

    public enum Resource {
        MANAGEMENT
    }

    private final AzureCloudConfiguration configuration;

    public AuthModelAzureCredentials(AzureCloudConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Gives what the factory, such as StorageManager::authenticate, makes of a token for the resource.
     */
    public <T> T authenticateWithToken(DBRProgressMonitor monitor, Resource resource, BiFunction<TokenCredential, AzureProfile, T> factory) throws DBException {
        // Copied into a new map so the puts below change only this call's endpoints.
        Map<String, String> endpoints = new HashMap<>(AzureEnvironment.AZURE.getEndpoints());
        ClientSecretCredentialBuilder builder = new ClientSecretCredentialBuilder()
            .tenantId(configuration.getTenantId())
            .clientId(configuration.getClientId())
            .clientSecret(configuration.getClientSecret());
        // Also records the host as the Active Directory endpoint, so the profile agrees with the
        // host used for sign-in.
        if (!CommonUtils.isEmpty(configuration.getAuthorityHost())) {
            endpoints.put("activeDirectoryEndpointUrl", configuration.getAuthorityHost());
            // Instance discovery knows the public authority hosts only
            builder.authorityHost(configuration.getAuthorityHost()).disableInstanceDiscovery();
        }
        // This sets both the token scope below and the profile's management endpoint.
        if (!CommonUtils.isEmpty(configuration.getResourceManagerEndpoint())) {
            endpoints.put("resourceManagerEndpointUrl", configuration.getResourceManagerEndpoint());
        }
        AzureEnvironment environment = new AzureEnvironment(endpoints);
        AccessToken token;
        // Example: an endpoint X/ gives the scope X/.default; without the trailing slash,
        // ".default" would be joined straight onto the host name.
        try {
            // MANAGEMENT, the only resource, is Azure Resource Manager
            token = builder.build().getTokenSync(new TokenRequestContext().addScopes(environment.getResourceManagerEndpoint() + ".default"));
        } catch (RuntimeException e) {
            // Sign-in errors arrive as unchecked exceptions; wrapping keeps the cause and puts its
            // message after a fixed prefix.
            throw new DBException("Azure sign-in refused: " + e.getMessage(), e);
        }
        // Returns this one token for every request, whatever scopes it asks for; nothing here
        // fetches a new one.
        TokenCredential credential = request -> Mono.just(token);
        return factory.apply(credential, new AzureProfile(configuration.getTenantId(), configuration.getSubscriptionId(), environment));
    }
}

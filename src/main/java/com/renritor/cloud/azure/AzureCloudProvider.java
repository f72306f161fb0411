package com.renritor.cloud.azure;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;

/**
 * Reads the clouds from the properties file named by the system property azure.clouds: "clouds" lists
 * their ids, then come "ID.name" and the {@link AzureCloudConfiguration} keys.
 */
public class AzureCloudProvider {

    private List<AzureCloud> clouds;

    public synchronized List<AzureCloud> getAvailableClouds() throws DBException {
        // The file is loaded once, and later calls return the same list even if the file changes.
        // A failed load leaves clouds null, so the next call tries again.
        if (clouds == null) {
            Properties properties = new Properties();
            try (FileReader reader = new FileReader(System.getProperty("azure.clouds"))) {
                properties.load(reader);
            } catch (IOException e) {
                throw new DBException("Error reading cloud settings", e);
            }
            clouds = new ArrayList<>();
            // Ids are not trimmed, so "a, b" yields the id " b".
            for (String id : properties.getProperty("clouds", "").split(",")) {
                clouds.add(new AzureCloud(id, properties.getProperty(id + ".name"), new AzureCloudConfiguration(properties, id)));
            }
        }
        return clouds;
    }
}

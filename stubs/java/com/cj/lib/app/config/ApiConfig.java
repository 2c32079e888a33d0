/*
 * Stand-in for the maker's app library (com.cj.lib.app), which no registry serves: written from its
 * callers in this module. The pay server's address is the setting pay.server.url (a system property),
 * which points at this machine; tests and the example set it to the port of payserver.PayServer.
 */
package com.cj.lib.app.config;

public class ApiConfig {

    public static final String SERVER_URL = "pay.server.url";
    private static final ApiConfig INSTANCE = new ApiConfig();

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    public String getUrl(String path) {
        return System.getProperty(SERVER_URL, "http://localhost:8080") + path;
    }
}

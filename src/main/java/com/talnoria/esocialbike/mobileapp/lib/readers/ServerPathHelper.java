package com.talnoria.esocialbike.mobileapp.lib.readers;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

/**
 * Reads the server table from the asset file server_paths.properties: per build type the main,
 * diagnostic and stats server roots ("server.BT_xxx", "diagnostic.BT_xxx", "stats.BT_xxx"), and one
 * "path.&lt;key&gt;" entry per API path (a path relative to a server root, or an absolute URL).
 */
public class ServerPathHelper {

    /**
     * Asset file holding the server table.
     */
    private static final String SERVER_PATHS_FILE = "server_paths.properties";

    private static final String SERVER_PREFIX = "server.";
    private static final String DIAGNOSTIC_PREFIX = "diagnostic.";
    private static final String STATS_PREFIX = "stats.";
    private static final String PATH_PREFIX = "path.";

    /**
     * Kind of build, which selects the servers the application talks to.
     */
    public enum BUILD_TYPE {
        BT_PRODUCTION, BT_INTERNAL_TEST, BT_DEMO, BT_RELEASE_CANDIDATE
    }

    private final Properties properties;

    /**
     * Loads the table. A missing or unreadable asset file throws the IOException to the caller.
     */
    public ServerPathHelper(Context context) throws IOException {
        AssetsPropertyReader reader = new AssetsPropertyReader(context);
        properties = reader.getProperties(SERVER_PATHS_FILE);
    }

    /**
     * Main server root of the build type, or null when the type is null or not in the table.
     */
    public String getServerPath(BUILD_TYPE buildType) {
        return getForBuildType(SERVER_PREFIX, buildType);
    }

    /**
     * Diagnostic server root of the build type, or null when the type is null or not in the table.
     */
    public String getDiagnosticServerpath(BUILD_TYPE buildType) {
        return getForBuildType(DIAGNOSTIC_PREFIX, buildType);
    }

    /**
     * Stats server root of the build type, or null when the type is null or not in the table.
     */
    public String getStatsServerpath(BUILD_TYPE buildType) {
        return getForBuildType(STATS_PREFIX, buildType);
    }

    /**
     * The path stored under the key, e.g. getLink("user_login"), or null when the key is absent.
     */
    public String getLink(String key) {
        return properties.getProperty(PATH_PREFIX + key);
    }

    private String getForBuildType(String prefix, BUILD_TYPE buildType) {
        if (buildType == null) {
            return null;
        }
        return properties.getProperty(prefix + buildType.name());
    }
}

package com.welvelin.android;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * App-wide constants: keys into Remember and the address of the one backend every request goes to.
 */
public class GlobalConfig {
    /** Remember key of the counter that numbers the default names of new labels. */
    public static final String TITLE_VALUE = "title_value";

    /**
     * The backend's address. It is a setting (the system property "welvelin.backend"), so that a run
     * points the app at the server it uses; without one it is the backend on this machine.
     */
    public static final String BASE_URL = System.getProperty("welvelin.backend", "http://127.0.0.1:8090");

    /** The upload SDK's configuration: uploads go to the same backend, as form uploads over http. */
    public static Configuration uploadConfiguration() {
        URI backend = URI.create(BASE_URL);
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{backend.getAuthority()}))
                .useHttps(false)
                .putThreshhold(Integer.MAX_VALUE)
                .build();
    }
}

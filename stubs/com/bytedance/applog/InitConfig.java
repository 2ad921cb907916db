// Stand-in for ByteDance AppLog's start-up settings.
package com.bytedance.applog;

/**
 * Each setter only stores its value so that toString can print it, unlike AppLog, whose init reads
 * these settings to start tracking.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private UriConfig uriConfig;
    private boolean autoStart;
    private boolean autoTrackEnabled;
    private boolean abEnable;
    private boolean logEnable;
    private boolean clearABCacheOnUserChange;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void clearABCacheOnUserChange(boolean clear) {
        this.clearABCacheOnUserChange = clear;
    }

    @Override
    public String toString() {
        return appId + "/" + channel + " " + uriConfig + " autoStart=" + autoStart + " autoTrack=" + autoTrackEnabled
                + " ab=" + abEnable + " log=" + logEnable + " clearABCacheOnUserChange=" + clearABCacheOnUserChange;
    }
}

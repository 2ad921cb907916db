// Stand-in for PubMatic OpenWrap's application info.
package com.pubmatic.sdk.common.models;

import java.net.URL;

/**
 * Only the store URL is kept here.
 */
public class POBApplicationInfo {
    private URL storeURL;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }

    @Override
    public String toString() {
        return "storeURL=" + storeURL;
    }
}

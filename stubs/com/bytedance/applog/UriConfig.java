// Stand-in for ByteDance AppLog's endpoints. No request is made from here.
package com.bytedance.applog;

public class UriConfig {
    private final String domain;
    private String abUri;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] extraDomains) {
        return new UriConfig(domain);
    }

    public void setAbUri(String abUri) {
        this.abUri = abUri;
    }

    @Override
    public String toString() {
        return domain + " ab=" + abUri;
    }
}

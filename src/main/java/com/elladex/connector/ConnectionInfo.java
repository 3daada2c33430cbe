/*
 * Holds one environment's connection settings. All of them are set through the constructor, and
 * there are no setters. Getters expose the API domain, domain, base domain, plain port and SSL
 * flag.
 */
package com.elladex.connector;

public class ConnectionInfo {

    private String apiDomain;
    private String mEnvName;
    private String domain;
    private String baseDomain;
    private int mPort;
    private int mSecuredPort;
    private boolean mAllowSSL;

    /**
     * The parameter order differs from the field order: port comes third and the secured port
     * sixth. Positional callers must match this signature exactly.
     */
    public ConnectionInfo(String envName, String apiDomain, int port, String domain, String baseDomain, int securedPort, boolean allowSSL) {
        this.mEnvName = envName;
        this.apiDomain = apiDomain;
        this.domain = domain;
        this.baseDomain = baseDomain;
        this.mPort = port;
        this.mSecuredPort = securedPort;
        this.mAllowSSL = allowSSL;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getDomain() {
        return domain;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isAllowSSL() {
        return mAllowSSL;
    }
}

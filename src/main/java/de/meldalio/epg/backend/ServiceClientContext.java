/*
 * Holds the settings that service calls share: device id, user agent, base service URL, token
 * service URL and API key. The constructor fills the two URLs and the key from PlatformProperties,
 * while device id and user agent stay null until their setters run.
 */
package de.meldalio.epg.backend;

public class ServiceClientContext {
    /**
     * Static slot for a shared context; this class never assigns it.
     */
    public static ServiceClientContext instance;

    private String deviceId;
    private String userAgent;
    private String codiBaseServiceUrl;
    private String tokenServiceUrl;
    private String codiApiKey;

    /**
     * The setters can replace the PlatformProperties values after construction.
     */
    public ServiceClientContext() {
        super();

        setCodiBaseServiceUrl(PlatformProperties.getCodiRestBaseUrl());
        setTokenServiceUrl(PlatformProperties.getTokensEndpointUrl());
        setCodiApiKey(PlatformProperties.getCodiApiKey());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCodiBaseServiceUrl() {
        return codiBaseServiceUrl;
    }

    public void setCodiBaseServiceUrl(String codiBaseServiceUrl) {
        this.codiBaseServiceUrl = codiBaseServiceUrl;
    }

    public String getTokenServiceUrl() {
        return tokenServiceUrl;
    }

    public void setTokenServiceUrl(String tokenServiceUrl) {
        this.tokenServiceUrl = tokenServiceUrl;
    }

    public String getCodiApiKey() {
        return codiApiKey;
    }

    public void setCodiApiKey(String codiApiKey) {
        this.codiApiKey = codiApiKey;
    }
}

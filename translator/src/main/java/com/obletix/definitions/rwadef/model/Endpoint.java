package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An address the API is served on, kept in parts: protocol, domain, port (null for the default
 * port) and base path. The authentication protocol names the challenge scheme callers use (see
 * ChallengeScheme).
 */
@JsonPropertyOrder({
        "protocol",
        "domain",
        "port",
        "basePath",
        "authenticationProtocol"
})
public class Endpoint {
    public String protocol;
    public String domain;
    public Integer port;
    public String basePath;
    public String authenticationProtocol;

    // For Jackson
    private Endpoint() {
    }

    /**
     * @param url an absolute URL, for example "https://api.example.com:8443/v1"
     * @throws IllegalArgumentException when the URL is not absolute or has an unknown protocol
     */
    public Endpoint(String url) {
        final URL parsedUrl;
        try {
            // new URL rejects a string with no protocol, such as "api.example.com/v1", and any
            // protocol it has no handler for.
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid endpoint URL: " + url, e);
        }
        this.protocol = parsedUrl.getProtocol();
        this.domain = parsedUrl.getHost();
        // getPort gives -1 when the URL names no port. Storing null instead means computeUrl
        // writes no port back.
        this.port = parsedUrl.getPort() == -1 ? null : parsedUrl.getPort();
        this.basePath = parsedUrl.getPath();
    }

    public void setAuthenticationProtocol(String authenticationProtocol) {
        this.authenticationProtocol = authenticationProtocol;
    }

    /**
     * @return the URL made of the parts, for example "https://api.example.com:8443/v1"
     */
    public String computeUrl() {
        // Protocol and domain are joined as they are, so a null one is written as "null".
        return protocol + "://" + domain
                + (port == null ? "" : ":" + port)
                + (basePath == null ? "" : basePath);
    }
}

/*
 * The URI of a tester request, split into scheme, host, path and query, which Jackson writes in
 * that order. Each setter returns this for chaining.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "scheme", "host", "path", "query" })
public class Uri {

    public UriScheme scheme;

    /**
     * Host (with port) or a tester expression such as the base URL variable.
     */
    public String host;

    public String path;

    // Holds the query parameters apart from the path, together with the delimiter put between
    // them.
    public UriQuery query;

    public Uri setScheme(UriScheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public Uri setHost(String host) {
        this.host = host;
        return this;
    }

    public Uri setPath(String path) {
        this.path = path;
        return this;
    }

    public Uri setQuery(UriQuery query) {
        this.query = query;
        return this;
    }
}

/*
 * One request of the tester tree. It extends Entity, so a tree node can hold it. It gathers the
 * method, the URI with its editor flag, the headers and the body. Each setter returns this, so a
 * whole request can be built in one chain, and Jackson writes the fields in the listed order,
 * starting with the id.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@JsonPropertyOrder({ "id", "name", "description", "method", "uri", "uriEditor", "headers", "body" })
public class HttpRequest extends Entity {

    public UUID id;

    public String name;

    public String description;

    public HttpMethodDefinition method;

    public Uri uri;

    /**
     * Whether the tester opens the URI in its editor (with the query parameters listed apart).
     */
    public boolean uriEditor;

    // Starts empty rather than null, so headers can be added without a check. setHeaders replaces
    // the list with the caller's own list.
    public List<RequestHeader> headers = new ArrayList<>();

    // Stays null for a request that is built without calling setBody.
    public RequestBody body;

    public HttpRequest setId(UUID id) {
        this.id = id;
        return this;
    }

    public HttpRequest setName(String name) {
        this.name = name;
        return this;
    }

    public HttpRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public HttpRequest setMethod(HttpMethodDefinition method) {
        this.method = method;
        return this;
    }

    public HttpRequest setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public HttpRequest setUriEditor(boolean uriEditor) {
        this.uriEditor = uriEditor;
        return this;
    }

    public HttpRequest setHeaders(List<RequestHeader> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest setBody(RequestBody body) {
        this.body = body;
        return this;
    }
}

/*
 * Models a response read and written by Jackson, holding a status, component name, description and
 * two UUID-keyed maps of data types for headers and bodies. Both maps are built with this response
 * as their owner, and the setters and clone keep those same map objects or copy them rather than
 * sharing them. The fluent setters return this so calls can be chained. The parent link and
 * technical path fragment are kept out of JSON and are set by the surrounding definition tree.
 */
package com.obletix.definitions.rwadef4.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.technical.BodiesUuidMap;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.model.NamedElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * R4-Response definition
 * <p>
 * A Response defines <strong>how the resource handles the request</strong>. After having received and approved a request,
 * the resource builds the {@link Response} message to respond to the client.
 */
@JsonPropertyOrder({
    "status",
    "componentName",
    "description",
    "headers",
    "bodies"
})
public class Response implements ResponseOrReference, NamedElement, Cloneable { // NOSONAR

    // Kept out of JSON so serializing a response does not walk back up to its parent element.
    @JsonIgnore
    private DefinitionElement parent;
    @JsonIgnore
    private String fragment;

    /**
     * Response's status
     */
    public String status;

    /**
     * {@link Response}'s Component Name
     */
    public String componentName;

    /**
     * {@link Response}'s description
     */
    public String description;

    /**
     * Headers ({@link DataType DataTypes}) added to the {@link Response}
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonDeserialize(contentUsing = DataTypeDeserializer.class)
    public UuidMap<DataType<?>> headers = new UuidMap<>(this,"headers","Header");

    /**
     * {@link com.obletix.definitions.rwadef4.types.DataType DataTypes} added to the {@link Response}
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonDeserialize(contentUsing = DataTypeDeserializer.class)
    public BodiesUuidMap<DataType<?>> bodies = new BodiesUuidMap<>(this, "bodies", "Body");

    // Returns this so a response can be built in one chained expression.
    public Response status(String status) {
        this.status = status;
        return this;
    }

    public Response componentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    // The NamedElement name is the component name only, so a response with only a status has a
    // null name here.
    @JsonIgnore
    @Override
    public String getName() {
        return componentName;
    }

    public Response description(String description) {
        this.description = description;
        return this;
    }

    // Clears and refills the existing map instead of assigning the argument, so the map built with
    // this response as owner and the "headers" name stays in place.
    @JsonSetter("headers")
    public Response headers(Map<UUID, DataType<?>> headers) {
        this.headers.clear();
        this.headers.putAll(headers);
        return this;
    }

    // Adds through the map's attachChild, which takes the header alone with no UUID key from the
    // caller.
    public Response attachHeader(DataType<?> header) {
        this.headers.attachChild(header);
        return this;
    }

    // Keeps the existing BodiesUuidMap for the same reason as the headers setter.
    @JsonSetter("bodies")
    public Response bodies(Map<UUID, DataType<?>> bodies) {
        this.bodies.clear();
        this.bodies.putAll(bodies);
        return this;
    }

    public Response attachBody(DataType<?> body) {
        this.bodies.attachChild(body);
        return this;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public DefinitionElement getParent() {
        return parent;
    }

    @Override
    public void setParent(DefinitionElement parent) {
        this.parent = parent;
    }

    @Override
    public String getTechnicalPathFragment() {
        return fragment;
    }

    @Override
    public void setTechnicalPathFragment(String technicalPathFragment) {
        this.fragment = technicalPathFragment;
    }

    // Status is tried before componentName, so the functional path names the response by status
    // when one is set.
    @Override
    public Optional<String> getFunctionalPathFragment() {
        return EvalUtils.firstNonEmpty(this.status, this.componentName);
    }

    // Object.clone copies fields shallowly, so parent and fragment are shared with the original;
    // the two maps are cloned so that adding to the copy's headers or bodies leaves the original's
    // maps unchanged.
    @Override
    public Object clone() throws CloneNotSupportedException {
        Response clone = (Response) super.clone();

        clone.headers = (UuidMap<DataType<?>>) this.headers.clone();
        clone.bodies = (BodiesUuidMap<DataType<?>>) bodies.clone();

        return clone;
    }
}

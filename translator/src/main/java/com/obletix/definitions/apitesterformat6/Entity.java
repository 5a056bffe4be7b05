package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * What a node of the entity tree holds: a project, a service or a request. The JSON names the kind
 * in its "type" property, so a tree read back gets the same classes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(Project.class), @JsonSubTypes.Type(Service.class), @JsonSubTypes.Type(HttpRequest.class) })
public abstract class Entity {
}

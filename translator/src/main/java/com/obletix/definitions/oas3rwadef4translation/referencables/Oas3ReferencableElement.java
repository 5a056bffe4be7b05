/*
 * Abstract base that holds one wrapped OpenAPI model object and declares the accessors subclasses
 * map onto it, plus a shared functional-name rule.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import com.google.common.base.MoreObjects;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

abstract public class Oas3ReferencableElement<T> {
    /**
     * Package-private so subclasses in this package read the wrapped object directly.
     */
    final T element;

    Oas3ReferencableElement(T element) {
        this.element = element;
    }

    public abstract String get$ref();

    public abstract Map<String, Object> getExtensions();

    public abstract Schema getSchema();

    public abstract String getName();

    public abstract String getComponentName();

    public abstract String getDescription();

    public abstract Boolean getRequired();

    public abstract Map<String, Example> getExamples();

    public abstract Object getExample();

    /**
     * Component name wins when set, so a component "Auth" whose parameter is named "X-Auth" yields
     * "Auth"; firstNonNull throws if both are null.
     */
    public String getFunctionalName() {
        return MoreObjects.firstNonNull(getComponentName(), getName());
    }

    public T getOAS3Element() {
        return element;
    }
}

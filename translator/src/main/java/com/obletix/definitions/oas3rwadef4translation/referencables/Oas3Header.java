/*
 * Wraps an OpenAPI Header with a name supplied by the caller, because a Header object does not
 * hold its own name, and an optional component name for headers defined under components. Every
 * other accessor delegates to the wrapped header.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Oas3Header extends Oas3ReferencableElement<Header> {
    private final String name;
    /**
     * Null for inline headers, which makes getFunctionalName fall back to name.
     */
    private final String componentName;

    private Oas3Header(String name, Header header, @Nullable String componentName) {
        super(header);
        this.name = name;
        this.componentName = componentName;
    }

    @Override
    public String get$ref() {
        return element.get$ref();
    }


    @Override
    public Map<String, Object> getExtensions() {
        return element.getExtensions();
    }

    @Override
    public Schema getSchema() {
        return element.getSchema();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public String getDescription() {
        return element.getDescription();
    }

    @Override
    public Boolean getRequired() {
        return element.getRequired();
    }

    @Override
    public Map<String, Example> getExamples() {
        return element.getExamples();
    }

    @Override
    public Object getExample() {
        return element.getExample();
    }

    /**
     * Inline header: no component name, so the functional name is this name.
     */
    public static Oas3Header wrap(String name, Header header) {
        return new Oas3Header(name, header, null);
    }

    /**
     * The component name is used both as name and as component name, so a header stored as
     * component "RateLimit" has functional name "RateLimit".
     */
    public static Oas3Header wrapComponent(String componentName, Header header) {
        return new Oas3Header(componentName, header, componentName);
    }
}

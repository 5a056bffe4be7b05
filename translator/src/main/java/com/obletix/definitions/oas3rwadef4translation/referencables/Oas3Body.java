/*
 * Adapts a MediaType, together with a required flag from the caller, to the referencable-element
 * accessors for a request or response body. Schema, examples and example come from the media type
 * and the description from its schema. Reference, extensions, name and component name throw
 * UnsupportedOperationException, so getFunctionalName from the base class also throws for a body.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;
import java.util.Optional;

/**
 * Body (that may be either a request body or a response body)
 */
public class Oas3Body extends Oas3ReferencableElement<MediaType> {
    /**
     * Boxed flag passed in by the caller and returned unchanged, so it may be null.
     */
    private final Boolean required;

    private Oas3Body(MediaType mediaType, Boolean required) {
        super(mediaType);
        this.required = required;
    }


    @Override
    public String get$ref() {
        throw new UnsupportedOperationException(String.format("Method get$ref is not supported in %s", this.getClass().getSimpleName()));
    }

    @Override
    public Map<String, Object> getExtensions() {
        throw new UnsupportedOperationException(String.format("Method getExtensions is not supported in %s", this.getClass().getSimpleName()));
    }


    @Override
    public Schema getSchema() {
        return element.getSchema();
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException(String.format("Method getName is not supported in %s", this.getClass().getSimpleName()));
    }

    @Override
    public String getComponentName() {
        throw new UnsupportedOperationException(String.format("Method getComponentName is not supported in %s", this.getClass().getSimpleName()));
    }

    /**
     * The description is read from the schema because the media type carries none; a missing
     * schema or a schema without a description gives null.
     */
    @Override
    public String getDescription() {
        return Optional.ofNullable(element.getSchema())
                .map(Schema::getDescription)
                .orElse(null); //Not stored on the body
    }

    @Override
    public Boolean getRequired() {
        return required;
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
     * Only way to build a body; the required flag is kept as given.
     */
    public static Oas3Body wrap(MediaType mediaType, Boolean required) {
        return new Oas3Body(mediaType, required);
    }
}

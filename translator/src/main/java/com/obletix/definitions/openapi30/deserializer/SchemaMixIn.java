package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Replaces swagger-core's schema mix-in, which it extends to keep its settings (extensions as
 * plain fields, OpenAPI 3.1 attributes hidden), and writes the example through
 * {@link ExampleSerializer}: a binary or byte schema keeps its example as the bytes of the text
 * read, which would otherwise be printed in Base64.
 */
public abstract class SchemaMixIn extends io.swagger.v3.core.jackson.mixin.SchemaMixin {

    @Override
    @JsonInclude(value = JsonInclude.Include.NON_NULL, content = JsonInclude.Include.ALWAYS)
    @JsonSerialize(using = ExampleSerializer.class)
    public abstract Object getExample();
}

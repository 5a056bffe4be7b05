/*
 * Supplies Jackson mappers for swagger's OpenAPI 3.0 model through one shared instance. Each
 * getter obtains a mapper from swagger-core's Json or Yaml helper. It passes that mapper through
 * configure, which sets output options and registers mix-ins for five model classes. The YAML path
 * first changes generator features on the mapper's factory.
 */
package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.obletix.definitions.utils.mapper.ObjectMapperProvider;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.security.SecurityScheme;

public class OpenApi30ObjectMapperProvider implements ObjectMapperProvider {

    public static OpenApi30ObjectMapperProvider OPEN_API30_OBJECT_MAPPER_PROVIDER = new OpenApi30ObjectMapperProvider();

    private OpenApi30ObjectMapperProvider() {
    }
    
    /**
     * Returns swagger-core's own JSON mapper, which configure then changes in place.
     */
    private ObjectMapper newJsonMapper() {
        return Json.mapper();
    }

    /**
     * The factory cast assumes Yaml.mapper() is built on a YAMLFactory. Turning off SPLIT_LINES
     * keeps long strings on one line, turning off MINIMIZE_QUOTES keeps strings quoted, and the
     * start marker writes "---" first.
     */
    private ObjectMapper newYamlMapper() {
        ObjectMapper mapper = Yaml.mapper();
        ((YAMLFactory)mapper.getFactory())
                .disable(YAMLGenerator.Feature.SPLIT_LINES)
                .disable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
                .enable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER);
        return mapper;
    }

    @Override
    public ObjectMapper getJsonMapper() {
        return configure(newJsonMapper());
    }

    @Override
    public ObjectMapper getYamlMapper() {
        return configure(newYamlMapper());
    }

    /**
     * Jackson setters return the same mapper, so this changes and returns the mapper it was given.
     * Null properties are left out, map entries keep their own order, and a BigDecimal such as
     * 1E+3 is written as 1000. The mix-ins add annotations to the swagger classes without changing
     * those classes.
     */
    private ObjectMapper configure(ObjectMapper mapper){
        return mapper
                .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
                .disable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS)
                .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
                .enable(SerializationFeature.INDENT_OUTPUT)
                .addMixIn(Parameter.class, ParameterMixIn.class)
                .addMixIn(Schema.class, SchemaMixIn.class)
                .addMixIn(SecurityScheme.class, SecuritySchemeMixIn.class)
                .addMixIn(DateSchema.class, DateSchemaMixIn.class)
                .addMixIn(DateTimeSchema.class, DateTimeSchemaMixIn.class);
    }
}

/*
 * Builds Jackson mappers for JSON and for YAML that share one configuration, so both formats read
 * and write definitions the same way. Each getter call creates and configures a new mapper, so
 * callers never share a mapper instance through this class. Subclasses can change how the YAML
 * mapper is built while keeping the shared settings.
 */
package com.obletix.definitions.utils.mapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

/**
 * Generic implementation of an {@link ObjectMapperProvider} which returns jackson mappers which are common to all the supported definition languages.
 */
public class GenericObjectMapperProvider implements ObjectMapperProvider {

    /**
     * Shared instance for callers that need only the generic settings.
     */
    public static GenericObjectMapperProvider GENERIC_OBJECT_MAPPER_PROVIDER = new GenericObjectMapperProvider();

    /**
     * Protected so that subclasses can extend this class and override newYamlMapper.
     */
    protected GenericObjectMapperProvider() { }

    @Override
    public ObjectMapper getJsonMapper() {
        return configure(newJsonMapper());
    }

    @Override
    public ObjectMapper getYamlMapper() {
        return configure(newYamlMapper());
    }

    private ObjectMapper newJsonMapper() {
        return new ObjectMapper(new JsonFactory());
    }

    protected ObjectMapper newYamlMapper() {
        // Turning off SPLIT_LINES keeps long strings on one YAML line instead of wrapping them.
        return new ObjectMapper(new YAMLFactory().disable(YAMLGenerator.Feature.SPLIT_LINES));
    }

    /**
     * Null properties are omitted, dates are written as text, and map entries keep their own
     * order. Empty beans and unknown or ignored properties do not cause a failure.
     */
    private ObjectMapper configure(final ObjectMapper objectMapper) {
        return objectMapper
                .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
                .enable(SerializationFeature.INDENT_OUTPUT)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS)
                
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);
    }
}

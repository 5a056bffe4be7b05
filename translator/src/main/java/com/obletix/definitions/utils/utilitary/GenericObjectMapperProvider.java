package com.obletix.definitions.utils.utilitary;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

/**
 * Hands out a newly built and configured mapper on every call, so callers may adjust the returned
 * mapper without affecting others.
 */
public class GenericObjectMapperProvider implements ObjectMapperProvider {

    /**
     * Shared default instance; the constructor is protected so subclasses can swap in other
     * factories.
     */
    public static GenericObjectMapperProvider GENERIC_OBJECT_MAPPER_PROVIDER = new GenericObjectMapperProvider();

    protected GenericObjectMapperProvider() {
    }

    public ObjectMapper getJsonMapper() {
        return configure(newJsonMapper());
    }

    public ObjectMapper getYamlMapper() {
        return configure(newYamlMapper());
    }

    /**
     * Generates a new json objectMapper
     *
     * @return a jsonObjectMapper
     */
    protected ObjectMapper newJsonMapper() {
        return new ObjectMapper(new JsonFactory());
    }

    /**
     * Generates a new yaml objectMapper
     *
     * @return a yamlObjectMapper
     */
    protected ObjectMapper newYamlMapper() {
        return new ObjectMapper(new YAMLFactory());
    }

    @Override
    public ObjectMapper getMapper(MediaType mediaType) {
        // A null media type throws NullPointerException here, before reaching the default branch.
        switch (mediaType) {
            case JSON:
                return getJsonMapper();

            case YAML:
                return getYamlMapper();

            default:
                // Any media type other than JSON or YAML is rejected.
                throw new IllegalArgumentException(String.format("Unsupported media type: %s", mediaType));
        }
    }

    /**
     * Common configurations to be used for both the Json and the Yaml object mappers
     *
     * @param objectMapper The objectMapper which wants to be configured
     * @return the given objectMapper with the new configurations
     */

    protected ObjectMapper configure(ObjectMapper objectMapper) {
        // Null fields are omitted and output is indented. Dates are written as text, not
        // timestamps. Map entries keep their insertion order. Unknown or ignored properties in
        // input are skipped rather than failing the parse.
        return objectMapper
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .enable(SerializationFeature.INDENT_OUTPUT)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);
    }
}

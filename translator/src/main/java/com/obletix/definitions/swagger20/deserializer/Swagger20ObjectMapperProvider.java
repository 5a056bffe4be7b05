/*
 * Supplies the Jackson mappers used to read and write Swagger 2.0 definitions, one for JSON and
 * one for YAML, both built on the swagger utility mappers. SecureSwagger20Mapper obtains them
 * through getMapper with a media type, for both parsing and printing. Both mappers pass through
 * configure, so JSON and YAML output follow the same inclusion, ordering and mix-in rules.
 */
package com.obletix.definitions.swagger20.deserializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.obletix.definitions.utils.mapper.ObjectMapperProvider;

import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.Property;
import io.swagger.util.Json;
import io.swagger.util.Yaml;

public class Swagger20ObjectMapperProvider implements ObjectMapperProvider {
    /**
     * The single instance, reached from SecureSwagger20Mapper; the constructor is private, so no
     * other instances can be made.
     */
    public static Swagger20ObjectMapperProvider SWAGGER20_OBJECT_MAPPER_PROVIDER = new Swagger20ObjectMapperProvider();

    private Swagger20ObjectMapperProvider() {

    }

    @Override
    public ObjectMapper getJsonMapper() {
        return configure(Json.mapper());
    }

    @Override
    public ObjectMapper getYamlMapper() {
        // The casts assume Yaml.mapper() is backed by a YAMLFactory; long strings stay on one
        // line, strings stay quoted, and output starts with a "---" document marker.
        ObjectMapper mapper = Yaml.mapper();
        ((YAMLFactory)mapper.getFactory()).disable(YAMLGenerator.Feature.SPLIT_LINES);
        ((YAMLFactory)mapper.getFactory()).disable(YAMLGenerator.Feature.MINIMIZE_QUOTES);
        ((YAMLFactory)mapper.getFactory()).enable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER);
        return configure(mapper);
    }

    /**
     * Leaves null fields out of the output, keeps map entries in their own order rather than
     * sorting by key, indents output, and applies the mix-in annotations to Property, Parameter
     * and AbstractSerializableParameter.
     */
    private ObjectMapper configure(ObjectMapper mapper) {
        return mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
                .disable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS)
                .enable(SerializationFeature.INDENT_OUTPUT)
                .addMixIn(Property.class, PropertyMixIn.class)
                .addMixIn(Parameter.class, ParameterMixIn.class)
                .addMixIn(AbstractSerializableParameter.class, ParameterMixIn.class);
    }
}

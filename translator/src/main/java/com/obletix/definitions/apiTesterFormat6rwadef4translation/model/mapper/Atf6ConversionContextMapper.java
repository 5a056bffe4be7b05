/*
 * Converts an Atf6ConversionContext to and from text, taking the Jackson ObjectMapper for the
 * wanted MediaType from the shared provider. print writes the context to a string, and fromPath
 * reads it from a file whose media type is detected from its path.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation.model.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.model.Atf6ConversionContext;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;

import java.io.IOException;
import java.nio.file.Path;

public class Atf6ConversionContextMapper {

    /**
     * Single shared instance; the private constructor keeps any other from being created.
     */
    public static final Atf6ConversionContextMapper ATF6_CONVERSION_CONTEXT_MAPPER = new Atf6ConversionContextMapper();

    private Atf6ConversionContextMapper() { }

    public String print(Atf6ConversionContext atf6ConversionContext, MediaType mediaType) {
        try {
            return Atf6ConversionContextObjectMapperProvider.ATF6_CONVERSION_CONTEXT_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).writeValueAsString(atf6ConversionContext);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public Atf6ConversionContext fromPath(Path serializedDefinitionPath){
        MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
        try {
            return Atf6ConversionContextObjectMapperProvider.ATF6_CONVERSION_CONTEXT_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
                    .readValue(serializedDefinitionPath.toFile(), Atf6ConversionContext.class);
        } catch(JsonProcessingException e) {
            // JsonProcessingException extends IOException, so it has to be caught first; content
            // that cannot be parsed becomes MalformedDefinitionException, while other read
            // failures become a plain RuntimeException.
            throw new MalformedDefinitionException("Can't parse Atf6ConversionContext", e);
        } catch(IOException e) {
            throw new RuntimeException("Can't parse Atf6ConversionContext", e);
        }
    }
}

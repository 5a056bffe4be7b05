/*
 * Reads and writes Atf6ConversionContext objects through one shared instance, picking the Jackson
 * mapper from a media type given by the caller when printing or detected from the file path when
 * reading. Content errors and other I/O errors are wrapped in different exceptions, so callers can
 * tell a malformed file from an unreadable one.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation.model.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.model.Atf6ConversionContext;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;

import java.io.IOException;
import java.nio.file.Path;

public class Atf6ConversionContextMapper {
    public static final Atf6ConversionContextMapper  ATF6_CONVERSION_CONTEXT_MAPPER = new Atf6ConversionContextMapper();

    private Atf6ConversionContextMapper(){
    }

    public String print(Atf6ConversionContext atf6ConversionContext, MediaType mediaType){
        try {
            return Atf6ConversionContextObjectMapperProvider.ATF6_CONVERSION_CONTEXT_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).writeValueAsString(atf6ConversionContext);
        } catch (JsonProcessingException e) {
            // Rethrown unchecked so that print declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    public Atf6ConversionContext fromPath(Path serializedDefinitionPath){
        MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
        try {
            return Atf6ConversionContextObjectMapperProvider.ATF6_CONVERSION_CONTEXT_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(serializedDefinitionPath.toFile(), Atf6ConversionContext.class);
        } catch (JsonProcessingException e) {
            // JsonProcessingException extends IOException, so this catch has to come first for
            // content errors to become MalformedDefinitionException.
            throw new MalformedDefinitionException("Can't parse Atf6ConversionContext", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse Atf6ConversionContext", e);
        }
    }

}

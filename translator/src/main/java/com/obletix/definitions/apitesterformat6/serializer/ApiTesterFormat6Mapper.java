/*
 * Parses and prints ApiTesterFormat definitions through one shared instance that implements the
 * SingleTypeDefinitionMapper contract. Each read method detects the media type from its source
 * (string content, file path or URL), asks the provider for the matching Jackson mapper,
 * deserializes, and passes the result through setupAndValidateDefinition. Content Jackson can't
 * parse becomes a MalformedDefinitionException, and other I/O failures are rethrown as
 * RuntimeException.
 */
package com.obletix.definitions.apitesterformat6.serializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.apitesterformat6.ApiTesterFormat;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

public class ApiTesterFormat6Mapper implements SingleTypeDefinitionMapper<ApiTesterFormat> {
    /**
     * The private constructor below keeps this the only instance.
     */
    public static final ApiTesterFormat6Mapper API_TESTER_FORMAT_6_MAPPER = new ApiTesterFormat6Mapper();

    private ApiTesterFormat6Mapper(){
    }

    @Override
    public String print(ApiTesterFormat definition, com.obletix.definitions.utils.utilitary.MediaType mediaType){
        try {
            // The provider picks the mapper for the requested media type, so the output format
            // follows the caller's choice.
            return ApiTesterFormat6ObjectMapperProvider.API_TESTER_FORMAT_6_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).writeValueAsString(definition);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public TranslationResult<ApiTesterFormat> fromString(String serializedDefinition){
        com.obletix.definitions.utils.utilitary.MediaType mediaType = MediaType.detectFromString(serializedDefinition);
        try {
            ApiTesterFormat genericDefinition = ApiTesterFormat6ObjectMapperProvider.API_TESTER_FORMAT_6_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(serializedDefinition, ApiTesterFormat.class);
            return setupAndValidateDefinition(genericDefinition);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse  ApiTesterFormat6 definition", e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only wraps the parsed definition with TranslationResult.of, but all three read methods
     * funnel through it, so shared post-parse steps belong here.
     */
    private static TranslationResult<ApiTesterFormat> setupAndValidateDefinition(ApiTesterFormat definition) {
        return TranslationResult.of(definition);
    }

    @Override
    public TranslationResult<ApiTesterFormat> fromPath(Path serializedDefinitionPath){
        com.obletix.definitions.utils.utilitary.MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
        try {
            // The file goes to Jackson directly, so the media type comes from the path alone, not
            // from the content as in fromString.
            ApiTesterFormat genericDefinition = ApiTesterFormat6ObjectMapperProvider.API_TESTER_FORMAT_6_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(serializedDefinitionPath.toFile(), ApiTesterFormat.class);
            return setupAndValidateDefinition(genericDefinition);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse  ApiTesterFormat6 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse  ApiTesterFormat6 definition", e);
        }
    }

    @Override
    public TranslationResult<ApiTesterFormat> fromUrl(URL serializedDefinitionUrl) {
        MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
        try {
            // The stream is opened by UrlUtils.getSecureUrlInputStream inside the try, so I/O
            // exceptions it throws are wrapped like read failures.
            ApiTesterFormat genericDefinition = ApiTesterFormat6ObjectMapperProvider.API_TESTER_FORMAT_6_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl), ApiTesterFormat.class);
            return setupAndValidateDefinition(genericDefinition);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse  ApiTesterFormat6 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse  ApiTesterFormat6 definition", e);
        }
    }

}

/*
 * Reads Swagger 1.2 definitions from a URI and writes Swagger 1.2 models out as a Base64 string.
 * Reading loads the resource listing, fetches each listed API declaration from the base URI plus
 * its path, and hands both to the Swagger 1.2 to RWADef 2.0 converter. Writing serialises the
 * listing and each declaration to JSON as named in-memory streams. It then packs those streams
 * into a ZIP archive and encodes the archive in Base64.
 */
package com.obletix.definitions.swagger12;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.swagger12.model.ApiDeclaration;
import com.obletix.definitions.swagger12.model.ResourceListing;
import com.obletix.definitions.swagger12.model.ResourceListingApi;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.swagger12.util.Swagger12Mapper;
import com.obletix.definitions.swagger12.util.Swagger12ObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class SwaggerUtils {

    /**
     * The private constructor, together with the abstract modifier, keeps the class from being
     * instantiated; every method is static.
     */
    private SwaggerUtils() {
    }

    // =================================================================================================================
    //  READERS
    // =================================================================================================================

    public static Definition readJsonDefinition(URI swaggerUri) {
        return readDefinition(swaggerUri, Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON));
    }

    /**
     * Same as the JSON reader, but the YAML mapper parses the listing and every declaration.
     */
    public static Definition readYamlDefinition(URI swaggerUri) {
        return readDefinition(swaggerUri, Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.YAML));
    }

    private static Definition readDefinition(URI swaggerUri, ObjectMapper mapper) {
        // Fails fast on a null URI, before any request is made.
        Objects.requireNonNull(swaggerUri);
        try {
            Map<String, ApiDeclaration> apis = new LinkedHashMap<>();

            ResourceListing resourceListing = mapper.readValue(swaggerUri.toURL(), ResourceListing.class);
            for (ResourceListingApi api : resourceListing.getApis()) {
                // The path is appended to the base URI string verbatim, with no separator added or
                // removed.
                URL apiUrl = new URL(swaggerUri.toString() + api.getPath());
                ApiDeclaration apiDeclaration = mapper.readValue(apiUrl, ApiDeclaration.class);
                // Declarations keep the listing's order, and a repeated path keeps the last
                // declaration that was read.
                apis.put(api.getPath(), apiDeclaration);
            }
            return Swagger12ToRwadef20Converter.convertSwagger12IntoRwadef20(
                    Swagger12Model.fromResourceListingAndApiDeclarations(resourceListing, apis)
            ).getResult();
        } catch (Exception e) {
            // Any failure, whether in reading, in building a URL or in the conversion, is rethrown
            // unchecked with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }


    /**
     * The streams are consumed and closed while they are zipped, so the intermediate map cannot be
     * reused.
     */
    public static String encodeSwagger12DefinitionToBase64EncodedString(Swagger12Model swagger12Model) throws IOException {
        Map<String, InputStream> files = getSwagger12Files(swagger12Model);

        return toBase64EncodedString(files);
    }

    public static Map<String, InputStream> getSwagger12Files(Swagger12Model swagger12Model) {
        try {
            ObjectMapper mapper = Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON);
            final Map<String, InputStream> files = new LinkedHashMap<>();
            ResourceListing resourceListing = swagger12Model.resourceListing;
            String resourceListingContent = mapper.writeValueAsString(resourceListing);

            // The listing is always the first entry and has a fixed file name; declarations follow
            // in the map's iteration order.
            files.put("resource-listing.json", new ByteArrayInputStream(resourceListingContent.getBytes()));
            EvalUtils.safeNullMap(swagger12Model.apiDeclarations).forEach((apiPath, apiDeclaration) -> {
                try {
                    String apiDeclarationContent = Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getJsonMapper().writeValueAsString(apiDeclaration);
                    // The leading slash is stripped from the API path before the file name is
                    // derived from it.
                    files.put(Swagger12Mapper.getFileNameFromApiPath(StringUtils.removeStart(apiPath, "/"), MediaType.JSON), new ByteArrayInputStream(apiDeclarationContent.getBytes()));
                } catch (Exception e) {
                    // A checked exception cannot leave the lambda, so it is wrapped here, and the
                    // outer catch passes it on unchanged.
                    throw new RuntimeException(e);
                }
            });
            return files;
        } catch (Exception e) {
            // An unchecked exception is rethrown as it is, and a checked one is wrapped in a
            // RuntimeException.
            throw Throwables.propagate(e);
        }
    }


    private static String toBase64EncodedString(Map<String, InputStream> entries) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The ZIP stream must be closed before the buffer is read, because closing writes the
        // archive's central directory.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            for (Map.Entry<String, InputStream> entry : entries.entrySet()) {

                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipOutputStream.putNextEntry(zipEntry);

                // Each entry's stream is read fully into memory and closed right after it is
                // copied.
                try (InputStream stream = entry.getValue()) {
                    zipOutputStream.write(ByteStreams.toByteArray(stream));
                }

                zipOutputStream.closeEntry();
            }
        }

        byte[] zipFileBytes = outputStream.toByteArray();

        // The encoder omits trailing padding, so the string's length is not always a multiple of
        // four.
        return new String(
                Base64.getEncoder().withoutPadding().encode(zipFileBytes),
                StandardCharsets.UTF_8
        );
    }
}

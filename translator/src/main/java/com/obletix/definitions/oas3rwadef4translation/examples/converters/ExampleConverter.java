package com.obletix.definitions.oas3rwadef4translation.examples.converters;

import com.obletix.definitions.oas3rwadef4translation.utils.DateUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Puts a RWADEF 4 example value in the form an OpenAPI 3.0 schema keeps: a schema keeps only what
 * its own cast makes of the example it is given.
 */
public class ExampleConverter {

    private ExampleConverter() {
    }

    /**
     * The value to set as the example of a schema of the given class:
     * <ul>
     *     <li>date and date-time schemas: a text is read as a date, e.g. "2020-01-31T10:00:00+0100", which
     *     their cast would not read; a text that is no date is given as is</li>
     *     <li>binary and byte schemas: a text becomes its UTF-8 bytes</li>
     *     <li>other schemas: bytes (the example of a binary schema read from OpenAPI 3.0) become their
     *     UTF-8 text</li>
     * </ul>
     */
    @Nullable
    public static Object convertExampleForOas3(Class<? extends Schema> schemaClass, @Nullable Object example) {
        // A missing example stays missing whatever the schema class.
        if (example == null) {
            return null;
        }
        // Subclasses of these schema classes are matched too, so a schema class can be both binary
        // and date only through its own hierarchy.
        boolean isBinarySchema = BinarySchema.class.isAssignableFrom(schemaClass) || ByteArraySchema.class.isAssignableFrom(schemaClass);
        boolean isDateSchema = DateSchema.class.isAssignableFrom(schemaClass) || DateTimeSchema.class.isAssignableFrom(schemaClass);
        if (isBinarySchema && example instanceof String) {
            return ((String) example).getBytes(StandardCharsets.UTF_8);
        }
        // Bytes given to a date schema become text here and are returned at once, so they are
        // never read as a date.
        if (!isBinarySchema && example instanceof byte[]) {
            return new String((byte[]) example, StandardCharsets.UTF_8);
        }
        if (isDateSchema && example instanceof String) {
            Object date = DateUtils.deserializeDateFromString((String) example, ElementPath::new).getResult();
            // A text that is no date is returned unchanged, so the schema's own cast still gets
            // it.
            return date == null ? example : date;
        }
        return example;
    }
}

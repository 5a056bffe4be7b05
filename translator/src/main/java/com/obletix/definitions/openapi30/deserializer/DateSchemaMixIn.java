package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.List;

/**
 * Replaces swagger-core's date schema mix-in, which it extends and which writes only the example
 * as a full-date: the default and the enum values are dates as well, and are written the same way
 * instead of as date-times.
 */
public abstract class DateSchemaMixIn extends io.swagger.v3.core.jackson.mixin.DateSchemaMixin {

    /**
     * The example is a date: it is written with the full-date format, not through the
     * {@link ExampleSerializer} that {@link SchemaMixIn} sets for the other schemas.
     */
    @Override
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @JsonSerialize(using = JsonSerializer.None.class)
    public abstract Object getExample();

    /**
     * The default uses the same full-date pattern as the example, so it is written without a time
     * part.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    public abstract Object getDefault();

    /**
     * The pattern applies to every date in the list, so enum values match the default and the
     * example.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    public abstract List<Date> getEnum();
}

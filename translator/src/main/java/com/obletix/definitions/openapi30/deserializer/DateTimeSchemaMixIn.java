package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * The example, default and enum values of a date-time schema are written as RFC 3339 date-time
 * strings that keep their offset, whatever the mapper's date settings.
 */
public abstract class DateTimeSchemaMixIn {

    /**
     * The example is a date-time: it is written by the date-time serializer, not through the
     * {@link ExampleSerializer} that {@link SchemaMixIn} sets for the other schemas.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    @JsonSerialize(using = JsonSerializer.None.class)
    public abstract Object getExample();

    /**
     * STRING shape with no pattern gives ISO text with its offset rather than a numeric timestamp,
     * whatever the mapper's date settings.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public abstract Object getDefault();

    /**
     * Each enum value gets the same shape, so enum entries and the default are written alike.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public abstract List<OffsetDateTime> getEnum();
}

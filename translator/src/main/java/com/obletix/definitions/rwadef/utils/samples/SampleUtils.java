package com.obletix.definitions.rwadef.utils.samples;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;

import java.io.StringWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Builds example values of RWADEF 2 representations and primitive types, and writes them in the
 * format of a media type (JSON, YAML or XML).
 */
public class SampleUtils {

    private SampleUtils() {
    }

    /**
     * @return one entry per property, in order: its example when it has one (typed after the
     * property type when it can be), else a value made from its type; composite properties give
     * a nested map, references an empty map, and list properties a one-element list
     */
    public static Map<String, Object> getRepresentationSample(Representation representation) {
        return getPropertiesSample(representation.getProperties());
    }

    private static Map<String, Object> getPropertiesSample(List<Property> properties) {
        final Map<String, Object> sample = new LinkedHashMap<>();
        if (properties == null) {
            return sample;
        }
        for (Property property : properties) {
            // Null entries are skipped rather than adding a null key.
            if (property == null) {
                continue;
            }
            final Object value = getPropertySample(property);
            // A repeated property name overwrites the earlier value but keeps the position of its
            // first occurrence.
            sample.put(property.getName(), property.isList() ? Collections.singletonList(value) : value);
        }
        return sample;
    }

    private static Object getPropertySample(Property property) {
        final String type = property.getType();
        // Composite and reference properties are tested before the example, so their examples are
        // never used.
        if (DefinitionType.isCompositeType(type)) {
            return getPropertiesSample(property.getProperties());
        }
        if (!DefinitionType.isPrimitiveType(type)) {
            // A reference to a representation, or an unknown type
            return new LinkedHashMap<String, Object>();
        }
        if (property.getExample() != null) {
            try {
                // Any RuntimeException from the cast, not only a format error, falls back to the
                // text.
                return DefinitionType.getDefinitionTypeByName(type).castValue(property.getExample());
            } catch (RuntimeException e) {
                // An example that does not fit its type is shown as written
                return property.getExample();
            }
        }
        return getPropertyDefaultExampleValue(type, property.getName());
    }

    /**
     * @param type a primitive type name (see DefinitionType)
     * @param name the name of the element, used as the sample of text types
     * @return a sample value of the type: the name for strings (its first letter for chars), 0 or
     * false for numbers and booleans, the epoch for dates; null for files and other types
     */
    public static Object getPropertyDefaultExampleValue(String type, String name) {
        if (!DefinitionType.isPrimitiveType(type)) {
            return null;
        }
        switch (DefinitionType.getDefinitionTypeByName(type)) {
            case STRING:
                return name;
            case CHAR:
                // An empty or null name gives null rather than throwing on substring.
                return name == null || name.isEmpty() ? null : name.substring(0, 1);
            case BOOLEAN:
                return false;
            case BYTE:
            case SHORT:
            case INTEGER:
            case LONG:
                // Every integer type gets an Integer 0, LONG included.
                return 0;
            case FLOAT:
            case DOUBLE:
                return 0.0;
            case DATE:
                // Gives "1970-01-01".
                return LocalDate.ofEpochDay(0).toString();
            case DATE_TIME:
                // Gives "1970-01-01T00:00Z", because zero seconds are left out of the text.
                return Instant.EPOCH.atOffset(ZoneOffset.UTC).toString();
            case TIMESTAMP:
                // Epoch milliseconds as a Long, here 0.
                return Instant.EPOCH.toEpochMilli();
            default:
                return null;
        }
    }

    /**
     * @param sample     a value made of maps, lists and scalars
     * @param mediaType  the media type of the body, for example "application/json"
     * @param typeName   the name of the sample type, used as the root element in XML
     * @return the sample written as JSON, YAML or XML after the media type; null for a null sample
     * or another media type
     */
    public static String convertSampleAccordingToMediaType(Object sample, String mediaType, String typeName) {
        if (sample == null || mediaType == null) {
            return null;
        }
        // Lower-casing lets "Application/JSON" match. The checks run in this order on substrings,
        // so a type mentioning both "json" and "xml" gives JSON, and "application/x-yml" gives
        // YAML.
        final String lowerCaseMediaType = mediaType.toLowerCase();
        try {
            if (lowerCaseMediaType.contains("json")) {
                return GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsString(sample);
            }
            if (lowerCaseMediaType.contains("yaml") || lowerCaseMediaType.contains("yml")) {
                return GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.YAML).writeValueAsString(sample);
            }
            if (lowerCaseMediaType.contains("xml")) {
                return toXml(sample, typeName);
            }
        } catch (JsonProcessingException | XMLStreamException e) {
            // Writer failures become unchecked, with the type and media type in the message.
            throw new RuntimeException("Cannot write the sample of " + typeName + " as " + mediaType, e);
        }
        // Any other media type, for example "text/plain", gives null.
        return null;
    }

    /**
     * The root element is named after the type; a list at the root gives one "item" element per
     * value, a list inside a map repeats the element of its key.
     */
    private static String toXml(Object sample, String typeName) throws XMLStreamException {
        final StringWriter output = new StringWriter();
        final XMLStreamWriter writer = XMLOutputFactory.newFactory().createXMLStreamWriter(output);
        writer.writeStartDocument();
        writer.writeStartElement(typeName);
        if (sample instanceof List) {
            for (Object item : (List<?>) sample) {
                writeXmlElement(writer, "item", item);
            }
        } else {
            writeXmlContent(writer, sample);
        }
        writer.writeEndElement();
        writer.writeEndDocument();
        // close() leaves the underlying StringWriter open, and it is read on the next line.
        writer.close();
        return output.toString();
    }

    private static void writeXmlElement(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
        // Lists get no element of their own and nested lists are flattened, so {"a": [[1, 2]]}
        // gives <a>1</a><a>2</a>.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                writeXmlElement(writer, name, item);
            }
            return;
        }
        writer.writeStartElement(name);
        writeXmlContent(writer, value);
        writer.writeEndElement();
    }

    private static void writeXmlContent(XMLStreamWriter writer, Object value) throws XMLStreamException {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned to text with String.valueOf, so a null key gives an element
                // named "null".
                writeXmlElement(writer, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value != null) {
            // The writer escapes the text; a null value leaves the element empty.
            writer.writeCharacters(String.valueOf(value));
        }
    }
}

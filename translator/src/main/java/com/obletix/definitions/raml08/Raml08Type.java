/*
 * Maps RAML 0.8 parameter types to RWA Definition types and back, and turns JSON schema properties
 * into definition type names. Each constant pairs one RAML type with the definition type it reads
 * as, while a separate table sends every definition type to a RAML type, several sharing one.
 * Schema properties are resolved recursively through array items, then by $ref, then by simple
 * type; malformed references or unmapped types raise exceptions.
 */
package com.obletix.definitions.raml08;

import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.utils.jsonschema.schema.Schema;
import com.obletix.definitions.utils.jsonschema.schema.SimpleType;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RAML 0.8 primitive types. This enumeration offers conversion to/from RWA Definition types.
 */
public enum Raml08Type {
    INTEGER(org.raml.model.ParamType.INTEGER, DefinitionType.LONG),
    NUMBER(org.raml.model.ParamType.NUMBER, DefinitionType.DOUBLE),
    BOOLEAN(org.raml.model.ParamType.BOOLEAN, DefinitionType.BOOLEAN),
    FILE(org.raml.model.ParamType.FILE, DefinitionType.FILE),
    STRING(org.raml.model.ParamType.STRING, DefinitionType.STRING),
    DATE(org.raml.model.ParamType.DATE, DefinitionType.DATE);

    private static final Logger LOGGER = LoggerFactory.getLogger(Raml08Type.class);

    /**
     * Both '#' are optional and the name excludes '#': "#/schemas/User" and "/schemas/User#" both
     * give "User".
     */
    private static final Pattern REF_PATTERN = Pattern.compile("\\#?/schemas/([^#]+)\\#?");

    /**
     * Many-to-one, so the round trip loses detail: TIMESTAMP goes to INTEGER, which reads back as
     * LONG.
     */
    private static final Map<DefinitionType, Raml08Type> RWADEF_2_RAML_TYPES =
        ImmutableMap.<DefinitionType, Raml08Type>builder()
            .put(DefinitionType.BOOLEAN, BOOLEAN)
            .put(DefinitionType.BYTE, STRING)
            .put(DefinitionType.CHAR, STRING)
            .put(DefinitionType.DATE, DATE)
            .put(DefinitionType.DATE_TIME, DATE)
            .put(DefinitionType.DOUBLE, NUMBER)
            .put(DefinitionType.FILE, FILE)
            .put(DefinitionType.FLOAT, NUMBER)
            .put(DefinitionType.INTEGER, INTEGER)
            .put(DefinitionType.LONG, INTEGER)
            .put(DefinitionType.SHORT, INTEGER)
            .put(DefinitionType.STRING, STRING)
            .put(DefinitionType.TIMESTAMP, INTEGER)
            .build();

    /**
     * Only these four simple types convert; array, object and null are handled before this table
     * is used or raise an error.
     */
    private static final Map<SimpleType, String> SIMPLE_TYPE_TO_DEFINITION_TYPE_NAME =
        ImmutableMap.<SimpleType, String>builder()
            .put(SimpleType.BOOLEAN, "boolean")
            .put(SimpleType.INTEGER, "long")
            .put(SimpleType.NUMBER, "double")
            .put(SimpleType.STRING, "string")
            .build();

    static {
        // Assert all types are supported
        for (DefinitionType definitionType : DefinitionType.values()) {
            // A definition type without an entry makes class initialisation fail, so every later
            // lookup in this table finds an entry.
            if (!RWADEF_2_RAML_TYPES.containsKey(definitionType)) {
                throw new RuntimeException("No Swagger 2.0 type found for RWADef type " + definitionType);
            }
        }
    }

    private final DefinitionType definitionType;

    private final org.raml.model.ParamType paramType;

    Raml08Type(org.raml.model.ParamType paramType, DefinitionType definitionType) {
        this.definitionType = definitionType;
        this.paramType = paramType;
    }

    public DefinitionType getDefinitionType() {
        return definitionType;
    }

    public org.raml.model.ParamType getParamType() {
        return paramType;
    }

    /**
     * Convert a RAML 0.8 primitive type to a RWA Definition type
     * @param dataType the RAML 0.8 type
     * @return the RWA Definition type
     */
    public static DefinitionType toDefinitionPrimitiveType(org.raml.model.ParamType dataType) {
        // Each RAML type appears in one constant only, so the first match is the answer, e.g.
        // NUMBER gives DOUBLE; any other value, null included, throws.
        for (Raml08Type raml08Type : values()) {
            if (raml08Type.paramType == dataType) {
                return raml08Type.definitionType;
            }
        }
        throw new RuntimeException("Unsupported type: " + dataType);
    }

    /**
     * Convert a RWA Definition type to a RAML 0.8 type
     * @param type the name of the RWA Definition type
     * @return the RAML 0.8 type
     */
    public static Raml08Type toRamlType(String type) {
        // "file" returns FILE directly, before the name lookup.
        if ("file".equals(type)) {
            return Raml08Type.FILE;
        }
        DefinitionType definitionType = DefinitionType.getDefinitionTypeByName(type);
        // Since the static check covers every definition type, this is non-null whenever the name
        // lookup yields a type.
        return RWADEF_2_RAML_TYPES.get(definitionType);
    }

    public static Raml08Type toRamlType(DefinitionType type) {
        // Goes through the type's name so both overloads share the same path.
        return toRamlType(type.getName());
    }

    public static String toDefinitionType(Schema property) {
        // Arrays resolve to their element type, so nesting is lost: an array of arrays of strings
        // yields "string".
        if (SimpleType.ARRAY.getName().equals(property.type)) {
            // An array without items may hold anything, so its elements are taken as objects.
            if (property.items == null) {
                return SimpleType.OBJECT.getName();
            }
            if (property.items.isArrayItems()) {
                // A tuple of one schema is treated like a single items schema; longer tuples fall
                // back to object.
                if (property.items.asArrayItems().hasOneElement()) {
                    return toDefinitionType(property.items.asArrayItems().getAsSingleItemsSchema());
                }
                LOGGER.warn("Array value for 'items' not supported, the structures of the array's elements will be ignored.");
                return SimpleType.OBJECT.getName();
            }
            return toDefinitionType(property.items.asSingleItems().getSchema());
        }
        // Any $ref wins over the declared type; an object type without $ref becomes a plain
        // object.
        if (!EvalUtils.isNullOrEmpty(property.$ref)) {
            // "#/schemas/User" yields "User" with the reference prefix added by the helper; a
            // badly formed $ref throws here.
            return Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(getRepresentationNameFromRef(property.$ref));
        }
        if (SimpleType.OBJECT.getName().equals(property.type)) {
            return SimpleType.OBJECT.getName();
        }
        if (SimpleType.NULL.getName().equals(property.type)) {
            LOGGER.warn("type null is not supported in properties, it will be transformed to string");
            return DefinitionType.STRING.getName();
        }
        // Remaining types go through the simple-type table, e.g. "integer" gives "long" and
        // "number" gives "double".
        return definitionTypeFromJsonSimpleType(SimpleType.getByName(property.type));
    }

    public static String getRepresentationNameFromRef(String ref) {
        Matcher matcher = REF_PATTERN.matcher(ref);
        // The whole string must fit the pattern, so "#/definitions/User" is rejected with an
        // IllegalSchemaReferenceException.
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            String message = "Malformed reference : %s. Acceptable format is: #/schemas/[schemaName]" +
                " where schemaName is the key of the schema in 'Raml.schemas' map.";
            throw new IllegalSchemaReferenceException(String.format(message, ref));
        }
    }

    public static String definitionTypeFromJsonSimpleType(SimpleType jsonSimpleType) {
        if (SIMPLE_TYPE_TO_DEFINITION_TYPE_NAME.containsKey(jsonSimpleType)) {
            return SIMPLE_TYPE_TO_DEFINITION_TYPE_NAME.get(jsonSimpleType);
        } else {
            throw new RuntimeException("Unexpected simpleType " + jsonSimpleType.name());
        }
    }
}

/*
 * Maps OAS3 string schemas to one of three Rwadef4 types, chosen by format: "date-time-rfc2616"
 * gives DatetimeDataType, "time" gives TimeDataType, and any other format gives StringDataType.
 * The reverse direction accepts only StringDataType and builds a StringSchema with lengths,
 * pattern, default and enum. No path adds messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.primitives.Ints;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.rwadef4.utils.DatetimeFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Converts between OAS3 string schemas and Rwadef4 model. It also maps the "date-time-rfc2616" and "time" formats.
 */
public class StringSchemaConverter implements SchemaConverter<Schema<String>, DataType<String>> {

  @Override
  public TranslationResult<DataType<String>> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
      Schema<String> oas3Schema,
      ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // The format comparison is null-safe because the constant is on the left, so a null format
    // falls through to StringDataType. Enum and default strings are passed through without parsing
    // them as dates.
    if (DateTimeSchemaConverter.OAS_DATETIME_FORMAT_RFC2616.equals(oas3Schema.getFormat())) {
      return TranslationResult.of(new DatetimeDataType()
          .enumeration(oas3Schema.getEnum())
          .defaultValue(oas3Schema.getDefault())
          .format(DatetimeFormat.RFC2616));
    } else if ("time".equals(oas3Schema.getFormat())) {
      // A "time" string schema keeps only its enum and default. Lengths and pattern are not
      // carried over.
      return TranslationResult.of(new TimeDataType()
          .enumeration(oas3Schema.getEnum())
          .defaultValue(oas3Schema.getDefault()));
    } else {
      // Integer lengths widen to long. The enum is copied into a new list, and a null enum stays
      // null.
      return TranslationResult
          .of(new StringDataType()
              .minLength(Optional.ofNullable(oas3Schema.getMinLength()).map(Integer::longValue).orElse(null))
              .maxLength(Optional.ofNullable(oas3Schema.getMaxLength()).map(Integer::longValue).orElse(null))
              .pattern(oas3Schema.getPattern())
              .defaultValue(oas3Schema.getDefault())
              .enumeration(Optional.ofNullable(oas3Schema.getEnum()).map(ArrayList::new).orElse(null)));
    }
  }

  @Override
  public TranslationResult<Schema<String>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
      DataType<String> rwadef4DataType) {
    // Only StringDataType is supported here, other DataType<String> types have dedicated converters.
    if (!(rwadef4DataType instanceof StringDataType)) {
      throw new UnsupportedOperationException("Only StringDataType should be converted from OAS3 to Rwadef4. Other DataType<String> types are handled by other converters");
    }
    // TODO: generate regex from other properties ?
    StringDataType stringDataType = (StringDataType) rwadef4DataType;
    // An empty enumeration becomes null, so the OAS3 schema has no enum. A non-empty one is copied
    // into a new list.
    Schema<String> stringSchema = new StringSchema()
        ._default(stringDataType.defaultValue)
        ._enum(Optional.ofNullable(stringDataType.enumeration).filter(enumeration -> !enumeration.isEmpty()).map(ArrayList::new).orElse(null));
    // Long lengths narrow through Ints.checkedCast, which throws IllegalArgumentException for
    // values outside the int range.
    stringSchema.minLength(Optional.ofNullable(stringDataType.minLength).map(Ints::checkedCast).orElse(null))
        .maxLength(Optional.ofNullable(stringDataType.maxLength).map(Ints::checkedCast).orElse(null))
        .pattern(stringDataType.pattern);

    return TranslationResult.of(stringSchema);
  }

}

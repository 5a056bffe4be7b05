/*
 * Maps integer schemas both ways. Formats go through NumberFormatConverterUtils, bounds are
 * converted between BigDecimal and BigInteger, and default and enum values are converted between
 * Number or long and BigInteger. Neither direction reports messages, so the result wraps only the
 * converted type.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.IntegerDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.IntegerSchema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Converts between OAS3 IntegerSchema and Rwadef4 IntegerDataType.
 */
public class IntegerSchemaConverter implements SchemaConverter<IntegerSchema, IntegerDataType> {
  /**
   * The default and enum values are read through Number.longValue, so any fractional part is
   * dropped; a default of 2.9 becomes 2. A format that NumberFormatConverterUtils cannot map comes
   * back as an empty Optional and ends up null rather than as an error.
   */
  @Override
  public TranslationResult<IntegerDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, IntegerSchema oas3Schema,
      ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // Decimal bounds are truncated toward zero by toBigInteger, so a minimum of 1.5 becomes 1. A
    // null format, bound, default or enum stays null.
    IntegerDataType integerDataType = new IntegerDataType()
        .format(Optional.ofNullable(oas3Schema.getFormat()).flatMap(NumberFormatConverterUtils::convertOAS3IntegerFormatToRwadef4).orElse(null))
        .minimum(Optional.ofNullable(oas3Schema.getMinimum()).map(BigDecimal::toBigInteger).orElse(null))
        .maximum(Optional.ofNullable(oas3Schema.getMaximum()).map(BigDecimal::toBigInteger).orElse(null))
        .defaultValue(Optional.ofNullable((Number) oas3Schema.getDefault()).map(number -> BigInteger.valueOf(number.longValue())).orElse(null))
        .enumeration(Optional.ofNullable(oas3Schema.getEnum())
            .map(enumeration -> enumeration.stream()
                .map(number -> BigInteger.valueOf(number.longValue()))
                .collect(Collectors.toList()))
            .orElse(null));
    return TranslationResult.of(integerDataType);
  }

  @Override
  public TranslationResult<IntegerSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, IntegerDataType rwadef4DataType) {
    // BigInteger bounds become exact BigDecimal values, so 10 maps to a minimum of 10 with scale
    // zero. The cast is needed because the builder methods return Schema.
    IntegerSchema integerSchema = (IntegerSchema) new IntegerSchema()
        .format(Optional.ofNullable(rwadef4DataType.format).flatMap(NumberFormatConverterUtils::convertRwadef4IntegerFormatToOAS3).orElse(null))
        .minimum(Optional.ofNullable(rwadef4DataType.minimum).map(BigDecimal::new).orElse(null))
        .maximum(Optional.ofNullable(rwadef4DataType.maximum).map(BigDecimal::new).orElse(null));
    // The OAS3 side holds the default as a Long narrowed from the BigInteger. A null default is
    // set explicitly as null.
    integerSchema.setDefault(Optional.ofNullable(rwadef4DataType.defaultValue).map(BigInteger::longValue).orElse(null));
    // Enum is set only when present, so a null or empty enumeration leaves the OAS3 enum absent.
    if (!EvalUtils.isNullOrEmpty(rwadef4DataType.enumeration)) {
      // Each enum value is narrowed to long in the same way as the default, keeping the source
      // order.
      integerSchema.setEnum(rwadef4DataType.enumeration.stream().map(BigInteger::longValue).collect(Collectors.toList()));
    }

    return TranslationResult.of(integerSchema);
  }

}

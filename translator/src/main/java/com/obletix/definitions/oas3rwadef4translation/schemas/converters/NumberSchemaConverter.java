/*
 * Maps number schemas both ways. Bounds, default and enum are passed through as BigDecimal values
 * unchanged, and only the format is converted through NumberFormatConverterUtils. Neither
 * direction adds messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.NumberDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.NumberSchema;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Converts between OAS3 NumberSchema and Rwadef4 NumberDataType.
 */
public class NumberSchemaConverter implements SchemaConverter<NumberSchema, NumberDataType> {
  @Override
  public TranslationResult<NumberDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, NumberSchema oas3Schema, ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // The enum list is copied into a new ArrayList, so later edits to the Rwadef4 enumeration do
    // not touch the OAS3 schema's list. An unmappable format becomes null.
    NumberDataType numberDataType = new NumberDataType()
        .format(Optional.ofNullable(oas3Schema.getFormat()).flatMap(NumberFormatConverterUtils::convertOAS3NumberFormatToRwadef4).orElse(null))
        .minimum(oas3Schema.getMinimum())
        .maximum(oas3Schema.getMaximum())
        .defaultValue(oas3Schema.getDefault())
        .enumeration(Optional.ofNullable(oas3Schema.getEnum()).map(ArrayList::new).orElse(null));
    return TranslationResult.of(numberDataType);
  }

  @Override
  public TranslationResult<NumberSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, NumberDataType rwadef4DataType) {
    NumberSchema numberSchema = (NumberSchema) new NumberSchema()
        .format(Optional.ofNullable(rwadef4DataType.format).flatMap(NumberFormatConverterUtils::convertRwadef4NumberFormatToOAS3).orElse(null))
        .minimum(rwadef4DataType.minimum)
        .maximum(rwadef4DataType.maximum);
    // Set without a null check, so a missing Rwadef4 default writes a null default.
    numberSchema.setDefault(rwadef4DataType.defaultValue);
    // An empty enumeration is treated like null and leaves the OAS3 enum absent. A non-empty list
    // is handed over without copying.
    if (!EvalUtils.isNullOrEmpty(rwadef4DataType.enumeration)) {
      numberSchema.setEnum(rwadef4DataType.enumeration);
    }
    return TranslationResult.of(numberSchema);
  }

}

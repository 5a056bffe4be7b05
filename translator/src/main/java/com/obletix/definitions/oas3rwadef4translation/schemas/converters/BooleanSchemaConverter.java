/*
 * Each direction builds a new object from the other model's fields and returns it through
 * TranslationResult.of. The SchemaMapper uses this converter for boolean schemas and data types,
 * and handles the fields common to every schema itself.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.BooleanDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.BooleanSchema;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Converts between OAS3 BooleanSchema and Rwadef4 BooleanDataType, carrying default and enum.
 */
public class BooleanSchemaConverter implements SchemaConverter<BooleanSchema, BooleanDataType> {

  @Override
  public TranslationResult<BooleanDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, BooleanSchema oas3Schema,
      ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // The enum list is copied into a new ArrayList, so the data type and the schema do not share
    // one list; a null enum stays null rather than becoming empty.
    BooleanDataType booleanDataType = new BooleanDataType()
        .defaultValue(oas3Schema.getDefault())
        .enumeration(Optional.ofNullable(oas3Schema.getEnum()).map(ArrayList::new).orElse(null));
    return TranslationResult.of(booleanDataType);
  }

  @Override
  public TranslationResult<BooleanSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, BooleanDataType rwadef4DataType) {
    BooleanSchema booleanSchema = new BooleanSchema();
    // The default is copied as is, including null.
    booleanSchema.setDefault(rwadef4DataType.defaultValue);
    // A null or empty enumeration leaves the schema's enum unset rather than setting an empty
    // list; a non-empty one is copied into a new list.
    if (!EvalUtils.isNullOrEmpty(rwadef4DataType.enumeration)) {
      booleanSchema.setEnum(new ArrayList<>(rwadef4DataType.enumeration));
    }
    return TranslationResult.of(booleanSchema);
  }
}

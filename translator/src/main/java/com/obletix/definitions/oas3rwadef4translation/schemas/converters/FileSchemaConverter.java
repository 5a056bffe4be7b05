/*
 * Maps binary file schemas both ways, carrying only the minimum and maximum length bounds.
 * Defaults and enums are not translated in either direction, and neither method adds messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.primitives.Ints;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Optional;

/**
 * Convert between OAS3 Schema<byte[]> and Rwadef4 FileDataType.
 */
public class FileSchemaConverter implements SchemaConverter<Schema<byte[]>, FileDataType> {

  @Override
  public TranslationResult<FileDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, Schema<byte[]> oas3Schema,
      ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // OAS3 int lengths widen to long without loss, and an absent bound stays null.
    FileDataType fileDataType = new FileDataType()
        .minLength(Optional.ofNullable(oas3Schema.getMinLength()).map(Integer::longValue).orElse(null))
        .maxLength(Optional.ofNullable(oas3Schema.getMaxLength()).map(Integer::longValue).orElse(null));

    return TranslationResult.of(fileDataType);
  }

  @Override
  public TranslationResult<Schema<byte[]>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, FileDataType rwadef4DataType) {
    // Long lengths narrow back to int through Ints.checkedCast, which throws
    // IllegalArgumentException outside the int range; 3000000000 is one such value. The cast is
    // needed because the length builders are declared on Schema and return that type.
    BinarySchema fileSchema = (BinarySchema) new BinarySchema()
        .minLength(Optional.ofNullable(rwadef4DataType.minLength).map(Ints::checkedCast).orElse(null))
        .maxLength(Optional.ofNullable(rwadef4DataType.maxLength).map(Ints::checkedCast).orElse(null));
    // TODO: need to fill default and enum ?
    return TranslationResult.of(fileSchema);
  }
}

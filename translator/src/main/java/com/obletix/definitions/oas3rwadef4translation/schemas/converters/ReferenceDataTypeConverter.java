/*
 * Supports only the Rwadef4-to-OAS3 direction. A Rwadef4 reference is resolved recursively within
 * the definition, and the resulting chain's target name becomes a JSON $ref under the OAS3 schemas
 * location. The opposite direction throws UnsupportedOperationException.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

import java.util.Optional;

/**
 * Convert between OAS3 Reference Schemas and Rwadef4 ReferenceDataType.
 */
public class ReferenceDataTypeConverter implements SchemaConverter<Schema<Object>, ReferenceDataType> {

  @Override
  public TranslationResult<ReferenceDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, Schema<Object> oas3Schema,
      ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    throw new UnsupportedOperationException();
  }

  @Override
  public TranslationResult<Schema<Object>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
      ReferenceDataType rwadef4DataType) {

    // Resolving with the RECURSIVE option yields a chain whose target is the one the $ref will
    // point at.
    Optional<ReferenceChain> referenceChain = ReferenceResolver.resolveRwadef4Reference(definition, rwadef4DataType, ReferenceResolver.RecursivenessOption.RECURSIVE);
    if (!referenceChain.isPresent()) {
      // An unresolved reference is not turned into a message. It throws, because earlier parsing
      // is expected to have rejected it.
      throw new RuntimeException("References should have been validated at parsing step");
    }

    String oas3JsonReference = getOas3JsonReferenceToReferenceChainTarget(referenceChain.get());

    Schema<Object> referenceSchema = new Schema<>();
    referenceSchema.$ref(oas3JsonReference);

    return TranslationResult.of(referenceSchema);
  }

  /**
   * Casts the chain target to DataType and resolves its name under OAS3_SCHEMAS_JSON_REFERENCE,
   * producing the string stored in $ref.
   */
  private String getOas3JsonReferenceToReferenceChainTarget(ReferenceChain referenceChain) {
    DataType target = (DataType) referenceChain.target;
    return SchemaUtils.OAS3_SCHEMAS_JSON_REFERENCE.resolve(target.name).toString();
  }

}

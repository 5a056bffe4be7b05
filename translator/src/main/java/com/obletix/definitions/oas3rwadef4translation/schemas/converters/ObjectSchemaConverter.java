/*
 * Maps object schemas both ways. Going from OAS3 to Rwadef4, it copies a boolean
 * additionalProperties, warns about and drops a schema-valued one, and maps each property through
 * SchemaUtils before attaching it with ReferenceUtils, which can also record references in the
 * shared ReferenceRegistry. Going from Rwadef4 to OAS3, it builds an ObjectSchema with required
 * names and translated properties. Messages from property translation are carried into the
 * returned result in both directions.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectSchemaConverter implements SchemaConverter<Schema<Object>, ObjectDataType> {

  private static final String ADDITIONAL_PROPERTIES_ATTRIBUTE_NAME = "properties";

  /**
   * Supplied only by the one-argument constructor and left null by the no-argument one. It is
   * passed as-is to ReferenceUtils for every attached property.
   */
  private ReferenceRegistry referenceRegistry;

  public ObjectSchemaConverter(ReferenceRegistry referenceRegistry) {
    this.referenceRegistry = referenceRegistry;
  }

  public ObjectSchemaConverter() {
  }

  @Override
  public TranslationResult<ObjectDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, Schema<Object> oas3Schema,
      ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // The result is created empty first so that warnings can be added before the data type is set
    // on it.
    TranslationResult<ObjectDataType> translationResult = new TranslationResult<>();

    ObjectDataType objectDataType = new ObjectDataType();

    // A Boolean value is copied as it is. Any other non-null value is a schema, which is reported
    // as a warning against the schema path; the conversion still goes on without it.
    if (Objects.nonNull(oas3Schema.getAdditionalProperties())) {
      if (oas3Schema.getAdditionalProperties() instanceof Boolean) {
        objectDataType.additionalProperties((Boolean) oas3Schema.getAdditionalProperties());
      } else {
        // An additional properties schema is not supported, ignore it
        Oas3ToRwadef4ConversionMessage.ADDITIONAL_PROPERTIES_SCHEMA_IGNORED.addMessage(
            translationResult, schemaFunctionalPath.resolve(ADDITIONAL_PROPERTIES_ATTRIBUTE_NAME),
            ValidationMessage.Type.warning);
      }
    }

    // Property messages are merged into this result before the properties themselves are attached.
    TranslationResult<List<DataType<?>>> propertiesTranslation = SchemaUtils.mapSchemaProperties(schemaMapper, oas3Schema,
        schemaFunctionalPath, dataTypeDeclarationLocation);
    translationResult.addMessages(propertiesTranslation.getMessages());
    // Each translated property is put into objectDataType.properties. ReferenceUtils may also
    // register it in referenceRegistry, so the same registry must be shared with whatever later
    // resolves those references.
    propertiesTranslation.getResult().forEach(
        property -> ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, objectDataType.properties, property));

    translationResult.setResult(objectDataType);
    return translationResult;
  }

  @Override
  public TranslationResult<Schema<Object>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
      ObjectDataType rwadef4DataType) {
    Schema<Object> objectSchema = new ObjectSchema();
    // Copied directly, so a null Rwadef4 value leaves additionalProperties unset on the schema.
    objectSchema.additionalProperties(rwadef4DataType.additionalProperties);
    // The required list is derived from the Rwadef4 properties and set before the properties are
    // added.
    List<String> requiredProperties = SchemaUtils.getRequiredPropertyNames(rwadef4DataType);
    objectSchema.setRequired(requiredProperties);

    TranslationResult<Map<String, Schema>> propertiesTranslation =
        SchemaUtils.mapObjectDataTypeProperties(schemaMapper, definition, rwadef4DataType.properties);
    Map<String, Schema> propertiesResult = propertiesTranslation.getResult();
    // An empty or null property map adds nothing, so no properties entry is created on the schema.
    if (!EvalUtils.isNullOrEmpty(propertiesResult)) {
      propertiesResult.forEach(objectSchema::addProperties);
    }

    // Messages from property translation go on the returned result, even when some properties
    // failed to translate.
    return TranslationResult.of(objectSchema).addMessages(propertiesTranslation.getMessages());
  }

}

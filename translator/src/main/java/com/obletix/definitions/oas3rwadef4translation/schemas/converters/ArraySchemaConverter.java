/*
 * Converts array schemas in both directions between the OAS3 ArraySchema and the rwadef4
 * ArrayDataType. minItems, maxItems and uniqueItems are copied as they are, and the items schema
 * is delegated to the SchemaMapper, whose messages become the array's messages. On the
 * OAS3-to-rwadef4 side, the translated items type is then passed to ReferenceUtils with the shared
 * ReferenceRegistry, so that a reference inside the items can be registered for later resolution.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArraySchemaConverter implements SchemaConverter<ArraySchema, ArrayDataType> {

    private static final String ITEMS_ATTRIBUTE_NAME = "items";

    /**
     * Registry that receives item references. The no-argument constructor leaves it null.
     */
    private ReferenceRegistry referenceRegistry;

    public ArraySchemaConverter(ReferenceRegistry referenceRegistry) {
        this.referenceRegistry = referenceRegistry;
    }

    public ArraySchemaConverter() {
    }

    /**
     * The items are converted at this path resolved with "items", so any message raised for the
     * element type points below the array, as in path/items.
     */
    @Override
    public TranslationResult<ArrayDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, ArraySchema oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // A missing items schema yields an empty result, so the array gets null items instead of
        // failing. The items' messages are the array's.
        TranslationResult<DataType> translatedItems = Optional.ofNullable(oas3Schema.getItems())
                .map(s -> schemaMapper.convertFromOAS3ToRwadef4(s, schemaFunctionalPath.resolve(ITEMS_ATTRIBUTE_NAME), dataTypeDeclarationLocation))
                .orElse(new TranslationResult<>());

        ArrayDataType arrayDataType = new ArrayDataType()
                .items(translatedItems.getResult())
                .minItems(oas3Schema.getMinItems())
                .maxItems(oas3Schema.getMaxItems())
                .uniqueItems(oas3Schema.getUniqueItems());

        // The items were already set by the builder above. This call hands ReferenceUtils the
        // "items" attribute name and the items setter, so that a referenced item type can be
        // registered in the registry. It is skipped when the items translated to null.
        if (Objects.nonNull(translatedItems.getResult())) {
            DataType itemsType = translatedItems.getResult();
            ReferenceUtils.setDataTypeAttributeAndRegisterEventualReference(
                    referenceRegistry,
                    ITEMS_ATTRIBUTE_NAME,
                    arrayDataType::items,
                    itemsType
            );
        }

        return TranslationResult.of(arrayDataType).addMessages(translatedItems.getMessages());
    }

    /**
     * The SchemaMapper returns a name-to-schema entry for the item type. Only the schema value is
     * kept and the key is dropped. When the rwadef4 items are null, the result has null items and
     * no messages.
     */
    @Override
    public TranslationResult<ArraySchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, ArrayDataType rwadef4DataType) {
        TranslationResult<Map.Entry<String, Schema>> translatedItems = Optional.ofNullable(rwadef4DataType.items)
                .map(dataType -> schemaMapper.convertFromRwadef4ToOAS3(definition, dataType))
                .orElse(new TranslationResult<>());

        // The setters chained after items are inherited from Schema and return the base type,
        // hence the cast back to ArraySchema.
        ArraySchema arraySchema = (ArraySchema) new ArraySchema()
                .items(Optional.ofNullable(translatedItems.getResult()).map(Map.Entry::getValue).orElse(null))
                .minItems(rwadef4DataType.minItems)
                .maxItems(rwadef4DataType.maxItems)
                .uniqueItems(rwadef4DataType.uniqueItems);

        return TranslationResult.of(arraySchema).addMessages(translatedItems.getMessages());
    }
}

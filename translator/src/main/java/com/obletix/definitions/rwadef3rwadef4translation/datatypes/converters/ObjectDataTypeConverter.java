/*
 * Converts object data types between the rwadef30 and rwadef4 models in both directions. Each
 * property's own type is translated by the DataTypeMapper, and the messages from those nested
 * translations are gathered. Going from rwadef30 to rwadef4, each property is mapped under a path
 * made of the object's path, the object-properties segment and the property name, then attached as
 * a child of the new object's properties. Going from rwadef4 to rwadef30, the properties are keyed
 * by name. The additionalProperties value is copied as is, and the result carries the converted
 * object plus the messages combined from all property translations.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.utils.RWADef3FunctionalPath;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ObjectDataTypeConverter implements DataTypeConverter<ObjectDataType, com.obletix.definitions.rwadef4.types.ObjectDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.ObjectDataType> convertFromRwadef30ToRwadef4(
            ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper,
            ObjectDataType dataType) {

        // Each property keeps its full TranslationResult so that its converted type and its
        // messages can be used separately below. For a property "id", the child path is the
        // object's path resolved with OBJECT_PROPERTIES and then with "id".
        List<TranslationResult<DataType>> mappedProperties = dataType.properties.entrySet().stream()
                .map(entry -> dataTypeMapper.mapToRwadef4(dataTypeFunctionalPath.resolve(RWADef3FunctionalPath.OBJECT_PROPERTIES).resolve(entry.getKey()), definition, entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());

        com.obletix.definitions.rwadef4.types.ObjectDataType objectDataType = new com.obletix.definitions.rwadef4.types.ObjectDataType()
                .additionalProperties(dataType.additionalProperties);

        // Only the converted types go into the rwadef4 tree here; the messages are folded
        // separately in the next step.
        mappedProperties.stream()
                .map(TranslationResult::getResult)
                .forEach(objectDataType.properties::attachChild);

        // The fold starts from an empty result and merges messages pairwise, so an object with no
        // properties yields no messages. Only the messages of the folded result are used.
        TranslationResult<DataType> propertiesTranslationResult = mappedProperties.stream()
                .reduce(TranslationResult.empty(), TranslationResult::combineMessages);

        return TranslationResult.of(objectDataType,
                propertiesTranslationResult.getMessages());
    }

    @Override
    public TranslationResult<ObjectDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper,
                                                                   com.obletix.definitions.rwadef4.types.ObjectDataType dataType) {

        // The LinkedHashMap collector keys each translated property by its rwadef4 name and keeps
        // the order in which the rwadef4 properties are iterated.
        Map<String, TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>>> mappedProperties = dataType.properties.values().stream()
                .collect(StreamUtils.toLinkedHashMap(property -> property.name, property -> dataTypeMapper.mapToRwadef3(definition, property)));

        // Reuses the keys and order of mappedProperties and unwraps each result, so the rwadef30
        // properties map lines up one-to-one with the translated properties.
        ObjectDataType objectDataType = new ObjectDataType()
                .properties(mappedProperties.entrySet().stream()
                        .collect(StreamUtils.toLinkedHashMap(Map.Entry::getKey, property -> property.getValue().getResult())))
                .additionalProperties(dataType.additionalProperties);

        // Same message fold as the forward direction: starting from empty, so no properties means
        // no messages.
        TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> propertiesTranslationResult = mappedProperties.values().stream()
                .reduce(TranslationResult.empty(), TranslationResult::combineMessages);

        return TranslationResult.of(objectDataType, propertiesTranslationResult.getMessages());
    }
}

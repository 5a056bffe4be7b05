package com.obletix.definitions.oas3rwadef4translation.references;

import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult.InvalidReferenceReason;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.DataTypeReferenceAttributeValidationListener;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceInMapValidationListener;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.RequestBody;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers to keep OpenAPI 3.0 references as RWADEF 4 references: elements that hold one are
 * registered in the {@link ReferenceRegistry}, with the way to rewrite or replace them.
 */
public class ReferenceUtils {

    /**
     * A reference to a component of the same document: "#/components/{kind}/{name}".
     */
    private static final Pattern COMPONENT_REFERENCE_PATTERN = Pattern.compile("^#/components/([^/]+)/([^/]+)$");
    /**
     * Compared with the first group of the component pattern, e.g. "requestBodies" in
     * "#/components/requestBodies/Body".
     */
    private static final String REQUEST_BODIES = "requestBodies";

    /**
     * There is one message per reason. Both messages announce a fallback, because a broken or
     * malformed data type reference is replaced by SchemaUtils.createFallbackDataType.
     */
    private static final Map<InvalidReferenceReason, ConversionMessage> INVALID_DATA_TYPE_REFERENCE_MESSAGES =
            ImmutableMap.<InvalidReferenceReason, ConversionMessage>builder()
                    .put(InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK)
                    .put(InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK)
                    .build();

    /**
     * Static helpers only.
     */
    private ReferenceUtils() {
    }

    /**
     * Attaches the data type to the map and, when it is a reference, registers it so that it is
     * rewritten to the RWADEF 4 reference, or replaced in the map by an object type. Without a
     * registry the data type is only attached.
     */
    public static void attachDataTypeAndRegisterEventualReference(@Nullable ReferenceRegistry referenceRegistry,
                                                                  UuidMap<DataType<?>> targetMap,
                                                                  DataType<?> dataType) {
        // The child is attached before registration, so it is already in the map when the listener
        // later rewrites or replaces it.
        targetMap.attachChild(dataType);
        // Only reference data types wait for resolution, and a null registry skips that wait.
        if (referenceRegistry != null && dataType instanceof ReferenceDataType) {
            // The type field holds the raw OpenAPI 3.0 reference here, as SchemaMapper sets it for
            // a schema carrying a $ref.
            referenceRegistry.registerReferenceToResolve(dataType,
                                                         dataType.type,
                                                         ReferenceInMapValidationListener.forMap(targetMap,
                                                                                                 (referenceHolder, reference) -> referenceHolder.type(reference),
                                                                                                 SchemaUtils::createFallbackDataType,
                                                                                                 INVALID_DATA_TYPE_REFERENCE_MESSAGES),
                                                         ReferenceType.DATA_TYPE);
        }
    }

    /**
     * Sets the data type as the attribute and, when it is a reference, registers it so that it is
     * rewritten to the RWADEF 4 reference, or replaced in the attribute by an object type.
     */
    public static void setDataTypeAttributeAndRegisterEventualReference(@Nullable ReferenceRegistry referenceRegistry,
                                                                        String attributeName,
                                                                        Consumer<DataType<?>> attributeSetter,
                                                                        DataType<?> dataType) {
        // The attribute holds the unresolved reference until the registry's listener rewrites or
        // replaces it.
        attributeSetter.accept(dataType);
        if (referenceRegistry != null && dataType instanceof ReferenceDataType) {
            referenceRegistry.registerReferenceToResolve((ReferenceDataType) dataType,
                                                         dataType.type,
                                                         DataTypeReferenceAttributeValidationListener.forAttribute(attributeName, attributeSetter),
                                                         ReferenceType.DATA_TYPE);
        }
    }

    /**
     * Precondition: the holder is a ResponseReference, otherwise the cast throws
     * ClassCastException.
     */
    public static void setResponseReference(ResponseOrReference responseReference, String reference) {
        ((ResponseReference) responseReference).reference(reference);
    }

    /**
     * A response of the same status, without content.
     */
    public static ResponseOrReference createFallbackResponse(ResponseOrReference responseReference) {
        // Only the status is carried over, so the fallback has no description, content or headers.
        return new Response().status(responseReference.getStatus());
    }

    public static void setExampleReference(ExampleOrReference exampleReference, String reference) {
        ((ExampleReference) exampleReference).reference(reference);
    }

    /**
     * An example of the same name, without value.
     */
    public static ExampleOrReference createFallbackExample(ExampleOrReference exampleReference) {
        // Same precondition as above: a holder that is not an ExampleReference throws
        // ClassCastException.
        return new Example().name(((ExampleReference) exampleReference).name);
    }

    /**
     * The name of the component a reference "#/components/{kind}/{name}" leads to, e.g. "Pet" for
     * "#/components/schemas/Pet"; empty for any other reference.
     */
    public static Optional<String> extractRwadefComponentNameFromOAS3Reference(String oas3Reference) {
        // The kind at index 0 is not checked, so "#/components/responses/Pet" also yields "Pet".
        return splitComponentReference(oas3Reference).map(kindAndName -> kindAndName[1]);
    }

    /**
     * The kind and the unescaped name of a reference "#/components/{kind}/{name}".
     */
    static Optional<String[]> splitComponentReference(@Nullable String oas3Reference) {
        // A null reference gives empty instead of failing in the matcher.
        if (oas3Reference == null) {
            return Optional.empty();
        }
        Matcher matcher = COMPONENT_REFERENCE_PATTERN.matcher(oas3Reference);
        // matches() needs the whole string, so deeper pointers such as
        // "#/components/schemas/Pet/properties/id" and external references give empty.
        if (!matcher.matches()) {
            return Optional.empty();
        }
        // JSON pointer escapes: "~1" stands for "/" and "~0" for "~"
        String name = matcher.group(2).replace("~1", "/").replace("~0", "~");
        // The kind stays escaped. "~1" was replaced before "~0", so the name "~01" becomes "~1",
        // not "/".
        return Optional.of(new String[]{matcher.group(1), name});
    }

    /**
     * The request body component a reference "#/components/requestBodies/{name}" leads to.
     */
    public static Optional<RequestBody> resolveRequestBodyReference(OpenAPI oas3Definition, String oas3Reference) {
        // Empty when the kind is not requestBodies, when the definition has no components or no
        // requestBodies map, or when the name is absent.
        return splitComponentReference(oas3Reference)
                .filter(kindAndName -> REQUEST_BODIES.equals(kindAndName[0]))
                .flatMap(kindAndName -> Optional.ofNullable(oas3Definition.getComponents())
                        .map(components -> components.getRequestBodies())
                        .map(requestBodies -> requestBodies.get(kindAndName[1])));
    }

    /**
     * Names are compared with Objects.equals, so a null name matches sections without a name. With
     * duplicate names, the first in the map's iteration order wins.
     */
    public static Optional<Section> getSectionByName(Definition definition, String sectionName) {
        return definition.contract.sections.values().stream()
                .filter(section -> Objects.equals(sectionName, section.name))
                .findFirst();
    }
}

/*
 * Shared base for converters between the two definition models, wiring one set of data type and
 * reference mappers per converter instance. Every converter starts with its own empty translation
 * result, and both the example mapper and the vendor extension copy write warnings into it.
 * Subclasses use the assembled dataTypeMapper to convert data types.
 */
package com.obletix.definitions.rwadef3rwadef4translation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeReferenceMapper;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.ArrayDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.BooleanDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.DateDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.DatetimeDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.FileDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.IntegerDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.NumberDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.ObjectDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.StringDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.TimeDataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.DatetimeFormatMapper;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.ExampleMapper;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.NumberFormatMapper;
import com.obletix.definitions.rwadef3rwadef4translation.references.ReferenceMapper;
import com.obletix.definitions.rwadef4.utils.DeepCopyUtils;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.UNABLE_TO_COPY_VENDOR_EXTENSIONS;

public abstract class BaseRwadef3Rwadef4Converter<S, T> extends DefinitionConverter<S, T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseRwadef3Rwadef4Converter.class);

    /**
     * Package-private and shared: the same instance is handed to the data type reference mapper
     * and to the data type mapper, so both resolve references through one mapper.
     */
    final ReferenceMapper referenceMapper = new ReferenceMapper();
    /**
     * Field initializers run after the super call in the constructor, so translationResult is read
     * here only once DefinitionConverter's constructor has run with the new result.
     */
    private final ExampleMapper exampleMapper = new ExampleMapper(translationResult);
    private final DataTypeReferenceMapper dataTypeReferenceMapper = new DataTypeReferenceMapper(referenceMapper);
    private final DatetimeFormatMapper datetimeFormatMapper = new DatetimeFormatMapper();
    private final NumberFormatMapper numberFormatMapper = new NumberFormatMapper();

    /**
     * One converter is registered per data type kind. The integer and number converters share the
     * same number format mapper, and the datetime converter gets its own datetime format mapper.
     */
    protected final DataTypeMapper dataTypeMapper = DataTypeMapper.builder()
        .exampleMapper(exampleMapper)
        .dataTypeReferenceMapper(dataTypeReferenceMapper)
        .referenceMapper(referenceMapper)
        .register(new ArrayDataTypeConverter())
        .register(new BooleanDataTypeConverter())
        .register(new DateDataTypeConverter())
        .register(new DatetimeDataTypeConverter(datetimeFormatMapper))
        .register(new FileDataTypeConverter())
        .register(new IntegerDataTypeConverter(numberFormatMapper))
        .register(new NumberDataTypeConverter(numberFormatMapper))
        .register(new ObjectDataTypeConverter())
        .register(new StringDataTypeConverter())
        .register(new TimeDataTypeConverter())
        .build();

    /**
     * Package-private, so only classes in this package can subclass it. Each instance gets a fresh
     * empty result rather than sharing one across conversions.
     */
    BaseRwadef3Rwadef4Converter() {
        super(new TranslationResult<>());
    }

    /**
     * Returns empty when there are no extensions or the deep copy fails. A failure is logged and
     * records a warning under "vendorExtensions", so the caller can leave the extensions out and go
     * on instead of failing the conversion.
     */
    Optional<Map<String, Object>> cloneVendorExtensions(Map<String, Object> vendorExtensions) {
        try {
            // ofNullable turns a null copy into an empty Optional rather than an Optional holding
            // null.
            return Optional.ofNullable(DeepCopyUtils.cloneMap(vendorExtensions));
        } catch (IOException e) {
            LOGGER.error("Unable to clone vendorExtensions", e);
            // The warning carries no arguments and always points at the top-level vendorExtensions
            // path, whichever element's extensions failed to copy.
            UNABLE_TO_COPY_VENDOR_EXTENSIONS.addMessage(translationResult, new ElementPath("vendorExtensions"), ValidationMessage.Type.warning);
            return Optional.empty();
        }
    }
}

/*
 * Translates datetime schemas both ways between the OAS3 DateTimeSchema model and the Rwadef4
 * DatetimeDataType. The format string is mapped through a fixed two-entry bidirectional table, and
 * enum and default values are converted between date objects and strings through DateUtils. Going
 * from OAS3 to Rwadef4, values that DateUtils cannot serialize are left out without any message.
 * Going the other way, each string is parsed into its own TranslationResult, and the messages are
 * gathered onto the returned schema result with a path that points at the enum index or at the
 * default. StringSchemaConverter reads the RFC 2616 format constant to spot the same format on
 * plain string schemas.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.DateUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.utils.DatetimeFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Converts between OAS3 DateTimeSchema and Rwadef4 DatetimeDataType.
 */
public class DateTimeSchemaConverter implements SchemaConverter<DateTimeSchema, DatetimeDataType> {

  private static final String OAS_DATETIME_FORMAT_RCF3339 = "date-time";
  /**
   * Package-visible so that StringSchemaConverter can recognise this format on string schemas,
   * which do not reach this converter.
   */
  static final String OAS_DATETIME_FORMAT_RFC2616 = "date-time-rfc2616";

  /**
   * A BiMap lets one table serve both directions through inverse(), and it rejects duplicate
   * values, so each OAS format string maps back to exactly one DatetimeFormat.
   */
  private final BiMap<DatetimeFormat, String> DATETIME_FORMAT_RWADEF_TO_OAS = new ImmutableBiMap.Builder<DatetimeFormat, String>()
      .put(DatetimeFormat.RFC3339, OAS_DATETIME_FORMAT_RCF3339)
      .put(DatetimeFormat.RFC2616, OAS_DATETIME_FORMAT_RFC2616)
      .build();

  @Override
  public TranslationResult<DatetimeDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
      DateTimeSchema oas3Schema,
      ElementPath schemaFunctionalPath,
      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    // A null OAS3 format stays null in Rwadef4 and is not defaulted. An unknown format string
    // makes convertFormatToRwadef4 throw, which aborts the translation and produces no validation
    // message.
    DatetimeDataType datetimeDataType = new DatetimeDataType()
        .format(Optional.ofNullable(oas3Schema.getFormat()).map(this::convertFormatToRwadef4).orElse(null));
    if (oas3Schema.getEnum() != null) {
      // Each OffsetDateTime becomes a Date through its instant, so only the point in time is kept
      // and the offset is not. Entries that DateUtils returns empty for are skipped, so the result
      // can be shorter than the source enum.
      List<String> rwadef4Enumeration = oas3Schema.getEnum()
          .stream()
          .map(dateTime -> Date.from(dateTime.toInstant()))
          .map(DateUtils::serializeDateToString)
          .flatMap(StreamUtils::optionalAsStream)
          .collect(Collectors.toList());
      datetimeDataType.enumeration(rwadef4Enumeration);
    }

    // The default of a DateTimeSchema is an OffsetDateTime, serialized as a Date; a null default
    // leaves the Rwadef4 default unset.
    Optional.ofNullable(oas3Schema.getDefault())
        .map(dateTime -> Date.from(dateTime.toInstant()))
        .flatMap(DateUtils::serializeDateToString)
        .ifPresent(datetimeDataType::defaultValue);

    return TranslationResult.of(datetimeDataType);
  }

  /**
   * Looks the string up in the inverse table, so "date-time" gives RFC3339. Any string outside the
   * table, such as "date", throws a RuntimeException.
   */
  private DatetimeFormat convertFormatToRwadef4(String format) {
    return Optional.ofNullable(DATETIME_FORMAT_RWADEF_TO_OAS.inverse().get(format))
        .orElseThrow(() -> new RuntimeException("Unsupported datetime format: " + format));
  }

  /**
   * Forward lookup in the same table. It throws for a DatetimeFormat that has no OAS3 string in
   * the table.
   */
  private String convertFormatToOAS3(DatetimeFormat format) {
    return Optional.ofNullable(DATETIME_FORMAT_RWADEF_TO_OAS.get(format))
        .orElseThrow(() -> new RuntimeException("Unsupported datetime format: " + format));
  }

  @Override
  public TranslationResult<DateTimeSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
      DatetimeDataType rwadef4DataType) {
    // A missing Rwadef4 format becomes "date-time", so the produced schema always carries a
    // format.
    DateTimeSchema dateTimeSchema = new DateTimeSchema()
        .format(Optional.ofNullable(rwadef4DataType.format).map(this::convertFormatToOAS3).orElse(OAS_DATETIME_FORMAT_RCF3339));
    TranslationResult<DateTimeSchema> dateTimeSchemaTranslationResult = TranslationResult.of(dateTimeSchema);

    if (rwadef4DataType.enumeration != null) {
      int enumValueIndex = 0;
      List<TranslationResult<Date>> oas3EnumerationTranslationResult = new ArrayList<>();
      for (String enumValue : rwadef4DataType.enumeration) {
        // The lambda can only capture an effectively final value, so the running index is copied
        // here. The path is built only if the supplier is called; the third value, for example,
        // resolves to ("Enum", 2).
        final int finalEnumValueIndex = enumValueIndex;
        oas3EnumerationTranslationResult.add(
            DateUtils.deserializeDateFromString(enumValue, () -> rwadef4DataType.getFunctionalPath().resolve("Enum", finalEnumValueIndex)));
        enumValueIndex++;
      }

      // Successfully parsed dates are placed at the UTC offset. Values that failed to parse have a
      // null result and are skipped here, but their messages are still collected below.
      oas3EnumerationTranslationResult.stream()
          .map(TranslationResult::getResult)
          .filter(Objects::nonNull)
          .map(date -> date.toInstant().atOffset(ZoneOffset.UTC))
          .forEach(dateTimeSchema::addEnumItemObject);

      // Folds every per-value result into one, starting from an empty result, so all enum parsing
      // messages end up on the schema result.
      List<ApiDefinitionMessage> enumConversionMessages = oas3EnumerationTranslationResult.stream().reduce(
          TranslationResult.empty(),
          TranslationResult::combineMessages
      ).getMessages();
      dateTimeSchemaTranslationResult.addMessages(enumConversionMessages);
    }

    // The default is parsed with the path "Default". Its result is combined into the schema
    // result, with Schema::setDefault applying the parsed date. A null default leaves both the
    // value and the messages untouched.
    Optional.ofNullable(rwadef4DataType.defaultValue)
        .map(defaultValue -> DateUtils.deserializeDateFromString(defaultValue, () -> rwadef4DataType.getFunctionalPath().resolve("Default")))
        .ifPresent(dateTranslationResult -> dateTimeSchemaTranslationResult.combineWith(dateTranslationResult, Schema::setDefault));

    return dateTimeSchemaTranslationResult;
  }

}

/*
 * Command-line converter that reads an API definition file in one of four formats, runs it through
 * a chain of format conversions and prints the result as YAML on standard output. Format names
 * given as arguments resolve to Language constants, each knowing the subfolder its files live in
 * and how to parse and print its model. A LanguageMapping picks the ordered steps for the
 * requested pair, and each step is a LanguageConverter whose convert logs the current stage before
 * applying its conversion function. Conversions between the two external formats pass through both
 * internal ones, for example OAS3 to R4, then R3, then OAS2.
 */
package com.obletix.definitions.translator;

import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4Converter;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3Converter;
import com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper;
import com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef30ToRwadef4Converter;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30Converter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20Converter;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30Converter;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;
import io.swagger.v3.oas.models.OpenAPI;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class Main {

    /**
     * Common contract for the formats of both enums below, so mappings and main can treat internal
     * and external formats alike.
     */
    interface Language {

        String getName();
        TranslationResult<Object> readFromFile(Path definitionsFolderPath, String definitionFileName);
        String dump(Object definitionAsObject);

        /**
         * Looks the name up among the internal formats first, then the external ones; the codes in
         * the two enums differ (R4, R3, OAS3, OAS2), so at most one of the two lookups can match.
         */
        static Optional<Language> fromString(String asString) {
            Language internalLanguage = InternalLanguage.fromString(asString).orElse(null);
            Language externalLanguage = ExternalLanguage.fromString(asString).orElse(null);

            return EvalUtils.firstNonNull(internalLanguage, externalLanguage);
        }
    }

    /**
     * Internal formats, each holding the code accepted on the command line, the subfolder its
     * files live in, a parser from a path and a printer producing YAML.
     */
    enum InternalLanguage implements Language {
        LANGUAGE_R4("R4", "rwadef4",
                Rwadef4Mapper.RWADEF4_MAPPER::fromPath,
                definitionAsObject -> Rwadef4Mapper.RWADEF4_MAPPER.print((Definition) definitionAsObject, MediaType.YAML)
        ),
        LANGUAGE_R3("R3", "rwadef3",
                Rwadef30Mapper.RWADEF30_MAPPER::fromPath,
                definitionAsObject -> Rwadef30Mapper.RWADEF30_MAPPER.print((com.obletix.definitions.rwadef30.model.Definition) definitionAsObject, MediaType.YAML)
        );

        private final String asString;
        private final String subPath;

        /**
         * Parses the file at the given path into a TranslationResult whose getResult holds the
         * parsed model that dump and the converters work on.
         */
        private final Function<Path, TranslationResult<?>> fileReader;

        /**
         * Receives the bare model object and casts it to this format's Definition type, so passing
         * the other format's model raises ClassCastException.
         */
        private final Function<Object, String> dumper;

        InternalLanguage(String asString, String subPath, Function<Path, TranslationResult<?>> fileReader, Function<Object, String> dumper) {
            this.asString = asString;
            this.subPath = subPath;
            this.dumper = dumper;
            this.fileReader = fileReader;
        }

        @Override
        public String getName() {
            // Returns the constant name such as LANGUAGE_R4, not the short code, and this is what
            // the conversion log shows.
            return this.name();
        }

        @Override
        public TranslationResult<Object> readFromFile(Path definitionsFolderPath, String definitionFileName) {
            // Files sit one folder below the base, named by subPath: base /tmp, format R4 and file
            // api.yaml give /tmp/rwadef4/api.yaml.
            Path filePath = definitionsFolderPath.resolve(this.subPath).resolve(definitionFileName);

            return (TranslationResult<Object>) this.fileReader.apply(filePath);
        }

        @Override
        public String dump(Object definitionAsObject) {
            return this.dumper.apply(definitionAsObject);
        }

        /**
         * Matches the code without regard to case, so r4 and R4 both give LANGUAGE_R4; an unknown
         * code gives an empty Optional.
         */
        public static Optional<InternalLanguage> fromString(String asString) {
            return Arrays
                    .stream((InternalLanguage.values()))
                    .filter(language -> language.asString.equalsIgnoreCase(asString))
                    .findFirst();
        }
    }

    /**
     * External formats, built like InternalLanguage but with a reader typed to return a plain
     * Object.
     */
    enum ExternalLanguage implements Language {
        LANGUAGE_OAS3("OAS3", "oas30",
                OpenApi30Mapper.OPEN_API_30_MAPPER::fromPath,
                definitionAsObject -> OpenApi30Mapper.OPEN_API_30_MAPPER.print((OpenAPI) definitionAsObject, MediaType.YAML)
        ),
        LANGUAGE_OAS2("OAS2", "swagger2",
                SecureSwagger20Mapper.SWAGGER20_MAPPER::fromPath,
                definitionAsObject -> SecureSwagger20Mapper.SWAGGER20_MAPPER.print((Swagger) definitionAsObject, MediaType.YAML)
        );

        private final String asString;
        private final String subPath;

        private final Function<Path, Object> fileReader;

        private final Function<Object, String> dumper;

        ExternalLanguage(String asString, String subPath, Function<Path, Object> fileReader, Function<Object, String> dumper) {
            this.asString = asString;
            this.subPath = subPath;
            this.dumper = dumper;
            this.fileReader = fileReader;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public TranslationResult<Object> readFromFile(Path definitionsFolderPath, String definitionFileName) {
            Path filePath = definitionsFolderPath.resolve(this.subPath).resolve(definitionFileName);

            // The reader's plain Object is cast to TranslationResult, so the mapper's fromPath
            // must return one at runtime or a ClassCastException follows.
            return (TranslationResult<Object>) this.fileReader.apply(filePath);
        }

        @Override
        public String dump(Object definitionAsObject) {
            return this.dumper.apply(definitionAsObject);
        }

        public static Optional<Main.ExternalLanguage> fromString(String asString) {
            return Arrays
                    .stream((Main.ExternalLanguage.values()))
                    .filter(language -> language.asString.equalsIgnoreCase(asString))
                    .findFirst();
        }
    }

    /**
     * One step of a conversion chain: a source format, a target format and a function from the
     * source model to a TranslationResult holding the target model.
     */
    interface LanguageConverter {

        Language getSourceLanguage();
        Language getTargetLanguage();
        Function<Object, TranslationResult<?>> getConverter();

        default TranslationResult<Object> convert(TranslationResult<Object> input) {
            // Logs the step header and the incoming model printed in the source format before
            // converting, so a three-step chain writes three such blocks to standard output ahead
            // of main's final print.
            System.out.println(String.format("%s -> %s\n%s", this.getSourceLanguage().getName(), this.getTargetLanguage().getName(), this.getSourceLanguage().dump(input.getResult())));
            // Converts the bare model, then hands this step's input to combineMessages on the new
            // result, and that combined result is what the next step receives.
            return ((TranslationResult<Object>) this.getConverter().apply(input.getResult())).combineMessages(input);
        }
    }

    /**
     * Steps from an external format into an internal one: OpenAPI 3 into R4, Swagger 2 into R3.
     */
    enum LanguageImport implements LanguageConverter {
        OAS3_IMPORT(ExternalLanguage.LANGUAGE_OAS3, InternalLanguage.LANGUAGE_R4, openApiAsObject -> Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(((OpenAPI) openApiAsObject))),
        OAS2_IMPORT(ExternalLanguage.LANGUAGE_OAS2, InternalLanguage.LANGUAGE_R3, swaggerAsObject -> Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30((Swagger) swaggerAsObject));

        private final ExternalLanguage source;
        private final InternalLanguage target;

        private final Function<Object, TranslationResult<?>> converter;

        LanguageImport(ExternalLanguage source, InternalLanguage target, Function<Object, TranslationResult<?>> converter) {
            this.source = source;
            this.target = target;
            this.converter = converter;
        }

        /**
         * Linear search by identity over the constants; a pair with no constant, such as OAS3 to
         * R3, throws RuntimeException instead of returning null.
         */
        public static LanguageImport getFromSourceAndTarget(ExternalLanguage source, InternalLanguage target) {
            return Arrays
                    .stream(LanguageImport.values())
                    .filter(languageImport -> languageImport.source == source && languageImport.target == target)
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Can't find import for %s -> %s", source, target)));
        }

        @Override
        public Language getSourceLanguage() {
            return this.source;
        }

        @Override
        public Language getTargetLanguage() {
            return this.target;
        }

        @Override
        public Function<Object, TranslationResult<?>> getConverter() {
            return converter;
        }
    }

    /**
     * Reverse steps from internal to external: R4 to OpenAPI 3 and R3 to Swagger 2.
     */
    enum LanguageExport implements LanguageConverter {
        OAS3_EXPORT(InternalLanguage.LANGUAGE_R4, ExternalLanguage.LANGUAGE_OAS3,
                rwadefAsObject -> Rwadef4ToOas3Converter.convertRwadef4IntoOAS3WithTalendExtensions(((Definition) rwadefAsObject))),
        OAS2_EXPORT(InternalLanguage.LANGUAGE_R3, ExternalLanguage.LANGUAGE_OAS2,
                rwadefAsObject -> Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20WithTalendExtensions(((com.obletix.definitions.rwadef30.model.Definition) rwadefAsObject)));

        private final InternalLanguage source;
        private final ExternalLanguage target;

        private final Function<Object, TranslationResult<?>> converter;

        LanguageExport(InternalLanguage source, ExternalLanguage target, Function<Object, TranslationResult<?>> converter) {
            this.source = source;
            this.target = target;
            this.converter = converter;
        }

        /**
         * Same lookup rule as LanguageImport: identity match on both ends, RuntimeException when
         * no constant fits.
         */
        public static LanguageExport getFromSourceAndTarget(InternalLanguage source, ExternalLanguage target) {
            return Arrays
                    .stream(LanguageExport.values())
                    .filter(languageExport -> languageExport.source == source && languageExport.target == target)
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Can't find import for %s -> %s", source, target)));
        }

        @Override
        public Language getSourceLanguage() {
            return this.source;
        }

        @Override
        public Language getTargetLanguage() {
            return this.target;
        }

        @Override
        public Function<Object, TranslationResult<?>> getConverter() {
            return converter;
        }
    }

    /**
     * Steps between the two internal formats in either direction; they are the bridge that lets
     * the external-to-external mappings move between the R4 and R3 sides.
     */
    enum LanguageInternalConvertion implements LanguageConverter {
        R4_R3_CONVERSION(InternalLanguage.LANGUAGE_R4, InternalLanguage.LANGUAGE_R3,
                rwadefAsObject -> Rwadef4ToRwadef30Converter.convertRwadef4IntoRwadef30((Definition) rwadefAsObject)),
        R3_R4_CONVERSION(InternalLanguage.LANGUAGE_R3, InternalLanguage.LANGUAGE_R4,
                rwadefAsObject -> Rwadef30ToRwadef4Converter.convertRwadef30IntoRwadef4((com.obletix.definitions.rwadef30.model.Definition) rwadefAsObject));

        private final InternalLanguage source;
        private final InternalLanguage target;

        private final Function<Object, TranslationResult<?>> converter;

        LanguageInternalConvertion(InternalLanguage source, InternalLanguage target, Function<Object, TranslationResult<?>> converter) {
            this.source = source;
            this.target = target;
            this.converter = converter;
        }

        public static LanguageInternalConvertion getFromSourceAndTarget(InternalLanguage source, InternalLanguage target) {
            return Arrays
                    .stream(LanguageInternalConvertion.values())
                    .filter(languageExport -> languageExport.source == source && languageExport.target == target)
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Can't find import for %s -> %s", source, target)));
        }

        @Override
        public Language getSourceLanguage() {
            return this.source;
        }

        @Override
        public Language getTargetLanguage() {
            return this.target;
        }

        @Override
        public Function<Object, TranslationResult<?>> getConverter() {
            return converter;
        }
    }

    /**
     * Every supported source and target pair with the ordered steps that connect them; a pair not
     * listed here, including a format mapped to itself, is rejected by findMapping.
     */
    enum LanguageMapping {
        OAS3_R4(ExternalLanguage.LANGUAGE_OAS3, InternalLanguage.LANGUAGE_R4, LanguageImport.OAS3_IMPORT::convert),
        R4_OAS3(InternalLanguage.LANGUAGE_R4, ExternalLanguage.LANGUAGE_OAS3, LanguageExport.OAS3_EXPORT::convert),

        OAS2_R3(ExternalLanguage.LANGUAGE_OAS2, InternalLanguage.LANGUAGE_R3, LanguageImport.OAS2_IMPORT::convert),
        R3_OAS2(InternalLanguage.LANGUAGE_R3, ExternalLanguage.LANGUAGE_OAS2, LanguageExport.OAS2_EXPORT::convert),

        R4_R3(InternalLanguage.LANGUAGE_R4, InternalLanguage.LANGUAGE_R3, LanguageInternalConvertion.R4_R3_CONVERSION::convert),
        R3_R4(InternalLanguage.LANGUAGE_R3, InternalLanguage.LANGUAGE_R4, LanguageInternalConvertion.R3_R4_CONVERSION::convert),

        /**
         * Chains run import, internal conversion, export: OAS3 is read as OpenAPI, becomes R4,
         * then R3, then Swagger 2; order matters because each step casts its input to the model
         * type the previous step produced.
         */
        OAS3_OAS2(ExternalLanguage.LANGUAGE_OAS3, ExternalLanguage.LANGUAGE_OAS2, LanguageImport.OAS3_IMPORT::convert, LanguageInternalConvertion.R4_R3_CONVERSION::convert, LanguageExport.OAS2_EXPORT::convert),
        OAS2_OAS3(ExternalLanguage.LANGUAGE_OAS2, ExternalLanguage.LANGUAGE_OAS3, LanguageImport.OAS2_IMPORT::convert, LanguageInternalConvertion.R3_R4_CONVERSION::convert, LanguageExport.OAS3_EXPORT::convert);

        private final Language source;
        private final Language target;

        /**
         * Each entry is the bound convert of one step, taking and returning a TranslationResult,
         * so results thread through the chain with the same shape at every stage.
         */
        private final List<Function<TranslationResult<Object>, TranslationResult<Object>>> converters;

        @SafeVarargs
        LanguageMapping(Language source, Language target, Function<TranslationResult<Object>, TranslationResult<Object>>... converters) {
            this.source = source;
            this.target = target;

            this.converters = Arrays.asList(converters);
        }

        /**
         * Identity comparison suffices since languages are enum constants; the first match wins,
         * and no pair appears twice among the constants.
         */
        public static LanguageMapping findMapping(Language source, Language target) {
            return Arrays
                    .stream(LanguageMapping.values())
                    .filter(mapping -> mapping.source == source && mapping.target == target)
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Could not find a mapping for %s -> %s", source, target)));
        }

        public TranslationResult<Object> convert(TranslationResult<Object> input) {
            TranslationResult<Object> result = input;
            // Feeds each step the previous step's result, starting from the parsed input; in a
            // three-step mapping the import's output becomes the internal conversion's input,
            // whose output feeds the export.
            for(Function<TranslationResult<Object>, TranslationResult<Object>> converter : this.converters) {
                result = converter.apply(result);
            }

            return result;
        }
    }

    public static void main(String[] args) {
        // Base folder comes from the definitions.folder system property, falling back to the JVM
        // temporary directory.
        String temporaryFolder = System.getProperty("java.io.tmpdir");
        String definitionsFolder = System.getProperty("definitions.folder", temporaryFolder);

        Path definitionsFolderPath = Paths.get(definitionsFolder);


        // Expects three arguments, file name, source code and target code; fewer raise
        // ArrayIndexOutOfBoundsException here or at the next two reads.
        String definitionFileName = args[0];

        String sourceLanguageName = args[1];
        Language sourceLanguage = Language
                .fromString(sourceLanguageName)
                .orElseThrow(() -> new RuntimeException("Can't find language " + sourceLanguageName));

        String targetLanguageName = args[2];
        Language targetLanguage = Language
                .fromString(targetLanguageName)
                .orElseThrow(() -> new RuntimeException("Can't find language " + targetLanguageName));


        // The mapping is found before the file is read, so an unsupported pair fails without
        // touching the file system.
        LanguageMapping mapping = LanguageMapping.findMapping(sourceLanguage, targetLanguage);

        // With base /defs and arguments api.yaml oas3 oas2, this reads /defs/oas30/api.yaml and
        // the mapping found is OAS3_OAS2.
        TranslationResult<Object> sourceDefinition = sourceLanguage.readFromFile(
                definitionsFolderPath,
                definitionFileName
        );
        TranslationResult<?> translationResult = mapping.convert(sourceDefinition);

        // Prints the final model as YAML with the target format's printer, after the per-step logs
        // written by convert.
        System.out.println(targetLanguage.dump(translationResult.getResult()));
    }
}

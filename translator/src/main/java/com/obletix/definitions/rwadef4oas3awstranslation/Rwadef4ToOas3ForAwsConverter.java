/*
 * Converts an RWADEF4 definition into an OAS3 OpenAPI model for AWS in two stages. The delegate
 * first adapts the definition, and then the general RWADEF4 to OAS3 converter translates the
 * adapted definition. The static entry point builds a new converter for each call. The returned
 * result holds the OpenAPI model and the messages of both stages.
 */
package com.obletix.definitions.rwadef4oas3awstranslation;

import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3Converter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

public class Rwadef4ToOas3ForAwsConverter extends DefinitionConverter<Definition, OpenAPI> {

    // Attributes
    private final Rwadef4ForAwsDelegate rwadef4ForAwsDelegate;

    // Constructors
    private Rwadef4ToOas3ForAwsConverter() {
        super(new TranslationResult<>());
        this.rwadef4ForAwsDelegate = new Rwadef4ForAwsDelegate();
    }

    // Operations
    private TranslationResult<OpenAPI> convertDefinition(Definition rwadef4Definition) {
        // The OAS3 step receives the adapted definition held in this result rather than the
        // definition that was passed in.
        TranslationResult<Definition> r4ForAwsAdaptationResult = rwadef4ForAwsDelegate.adaptRwadef4ForAws(rwadef4Definition);
        TranslationResult<OpenAPI> oas3TranslationResult = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(r4ForAwsAdaptationResult.getResult());
        // The adaptation messages are kept, followed by any messages from the OAS3 translation
        // itself.
        return TranslationResult.of(oas3TranslationResult.getResult())
                .combineMessages(r4ForAwsAdaptationResult)
                .combineMessages(oas3TranslationResult);
    }

    public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3ForAws(Definition rwadef4Definition) {
        return new Rwadef4ToOas3ForAwsConverter().convertDefinition(rwadef4Definition);
    }
}

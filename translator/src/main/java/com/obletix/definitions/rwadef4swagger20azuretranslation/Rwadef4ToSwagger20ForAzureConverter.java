/*
 * Converts an RWADEF4 definition into a Swagger 2.0 model for Azure in three chained steps: the
 * Azure adaptation, conversion to RWADEF 3.0, then conversion to Swagger 2.0. Each step's result
 * is the input of the next. The static entry point creates a fresh converter for each call, so
 * conversions share no converter state. The constructor is private, which leaves that entry point
 * as the only way to run a conversion.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation;

import com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30Converter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20Converter;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

public class Rwadef4ToSwagger20ForAzureConverter extends DefinitionConverter<Definition, Swagger> {

    private final Rwadef4ForAzureDelegate rwadef4ForAzureDelegate = new Rwadef4ForAzureDelegate();

    private Rwadef4ToSwagger20ForAzureConverter() {
        super(new TranslationResult<>());
    }

    private TranslationResult<Swagger> convertDefinition(Definition rwadef4Definition) {
        // Conversion goes on even when the adaptation reported errors, because nothing here checks
        // the messages. Those errors reach the caller only through the combined messages of the
        // returned result.
        TranslationResult<Definition> adaptedRwadef4 = rwadef4ForAzureDelegate.adaptRwadef4ForAzure(rwadef4Definition);

        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> rwadef3Translation =
                Rwadef4ToRwadef30Converter.convertRwadef4IntoRwadef30(adaptedRwadef4.getResult());

        TranslationResult<Swagger> swaggerTranslation = Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20(rwadef3Translation.getResult());
        Swagger translatedSwagger2 = swaggerTranslation.getResult();

        // The returned messages are those of the adaptation, then of the two conversion steps.
        return TranslationResult.of(translatedSwagger2)
                .combineMessages(adaptedRwadef4)
                .combineMessages(rwadef3Translation)
                .combineMessages(swaggerTranslation);
    }

    public static TranslationResult<Swagger> convertRwadef4IntoSwagger20ForAzure(Definition rwadef4Definition) {
        return new Rwadef4ToSwagger20ForAzureConverter().convertDefinition(rwadef4Definition);
    }

}

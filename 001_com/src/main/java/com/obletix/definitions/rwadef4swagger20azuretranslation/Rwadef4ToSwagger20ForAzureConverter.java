/*
 * Converts an RWADef4 definition into a Swagger 2.0 model for Azure by chaining three steps: an
 * Azure-specific adaptation of the RWADef4 model, a conversion to RWADef 3.0, and then a
 * conversion to Swagger 2.0. Each step takes only the previous step's result as its input. The
 * messages of all three steps are merged onto the final result. The static method is the only
 * public entry, and it builds a fresh converter for each call.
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
        super(  new TranslationResult<>() );
    }

    private TranslationResult<Swagger> convertDefinition(Definition rwadef4Definition) {
        // adapt Rwadef4 model before converter it to Swagger (if needed)
        TranslationResult<Definition> adaptedRwadef4 = this.rwadef4ForAzureDelegate.adaptRwadef4ForAzure(rwadef4Definition);
        // convert Rwadef4 to Rwadef3.0 with more info about this model visit: Rwadef4ToRwadef30Converter
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> rwadef3Translation = Rwadef4ToRwadef30Converter.convertRwadef4IntoRwadef30(adaptedRwadef4.getResult());
        // convert Rwadef3.0 to Swagger
        TranslationResult<Swagger> swaggerTranslation = Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20(rwadef3Translation.getResult());
        Swagger translatedSwagger2 = swaggerTranslation.getResult();
        // return the result and combine the translation messages
        return TranslationResult.of(translatedSwagger2)
                .combineMessages(adaptedRwadef4)
                .combineMessages(rwadef3Translation)
                .combineMessages(swaggerTranslation);
    }

    public static TranslationResult<Swagger> convertRwadef4IntoSwagger20ForAzure(Definition rwadef4Definition) {
        return new Rwadef4ToSwagger20ForAzureConverter().convertDefinition(rwadef4Definition);
    }

}

/*
 * Converts examples both ways between the rwadef30 and rwadef4 models by cloning each value
 * through ExampleCloner at the element's functional path and copying name and description
 * unchanged. Clone messages go into the translation result given at construction, which all calls
 * on one mapper share.
 */
package com.obletix.definitions.rwadef3rwadef4translation.mappers;

import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.conversion.ExampleCloner;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;

public class ExampleMapper {
    /**
     * Collects cloning messages from every conversion; this class only appends to it.
     */
    private final TranslationResult<?> translationResult;

    public ExampleMapper(TranslationResult<?> translationResult) {
        this.translationResult = translationResult;
    }

    public Optional<com.obletix.definitions.rwadef4.examples.Example> convertFromRwadef30ToRwadef4(ElementPath exampleFunctionalPath, Example rwadef30Example) {
        TranslationResult<Object> exampleTranslationResult = ExampleCloner.cloneExampleValue(exampleFunctionalPath, rwadef30Example.value);

        // Messages are kept even when cloning yields no value, so a dropped example still leaves
        // its diagnostics.
        translationResult.addMessages(exampleTranslationResult.getMessages());

        return Optional.ofNullable(exampleTranslationResult.getResult())
                .map(value -> new com.obletix.definitions.rwadef4.examples.Example()
                        .name(rwadef30Example.name)
                        .description(rwadef30Example.description)
                        .value(value));
    }

    public Optional<Example> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.examples.Example rwadef4Example) {
        // The functional path comes from the parent, so the example must be attached to a
        // DefinitionElementChild or the cast fails.
        DefinitionElementChild exampleParent = (DefinitionElementChild) rwadef4Example.getParent();

        TranslationResult<Object> exampleTranslationResult = ExampleCloner.cloneExampleValue(exampleParent.getFunctionalPath(), rwadef4Example.value);

        translationResult.addMessages(exampleTranslationResult.getMessages());

        // A null cloned value gives an empty Optional rather than an example.
        return Optional.ofNullable(exampleTranslationResult.getResult())
                .map(value -> new Example()
                        .name(rwadef4Example.name)
                        .description(rwadef4Example.description)
                        .value(value));
    }
}

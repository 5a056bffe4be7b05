/*
 * Static helpers that flatten the messages from several translation results, or several message
 * lists, into one new list. Input order is kept, and passing no arguments gives an empty list.
 */
package com.obletix.definitions.translator.internal;

import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TranslationUtils {


    /**
     * Reads each result's message list in argument order and concatenates them, so messages from
     * the first result come before those of later ones.
     */
    public static List<ApiDefinitionMessage> mergeMessages(TranslationResult<?>... translationResults) {
        return Stream.of(translationResults).<List<ApiDefinitionMessage>>map(TranslationResult::getMessages)
                .flatMap(List::stream)
                .collect(Collectors.toList());
    }

    /**
     * Joins the given lists end to end into a new list and leaves the input lists unchanged.
     */
    public static List<ApiDefinitionMessage> mergeMessages(List<ApiDefinitionMessage>... validationMessageLists) {
        return Stream.of(validationMessageLists)
                .flatMap(List::stream)
                .collect(Collectors.toList());
    }
}

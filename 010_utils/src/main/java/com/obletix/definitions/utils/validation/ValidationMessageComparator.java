/*
 * Sorts validation messages by their message text, then location, field, type and code, and a null
 * in any of these sorts before a non-null one.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;

import java.util.Comparator;

import static java.util.Comparator.naturalOrder;
import static java.util.Comparator.nullsFirst;

public class ValidationMessageComparator implements Comparator<ValidationMessage> {
    @Override
    public int compare(ValidationMessage message1, ValidationMessage message2) {
        // A later key is checked only when every earlier key is equal. For example, two messages
        // with the same text, where only one has a null location, put the null-location one first.
        // Every key must be naturally comparable.
        return Comparator.comparing((ValidationMessage m) -> m.message, nullsFirst(naturalOrder()))
                .thenComparing(m -> m.location, nullsFirst(naturalOrder()))
                .thenComparing(m -> m.field, nullsFirst(naturalOrder()))
                .thenComparing(m -> m.type, nullsFirst(naturalOrder()))
                .thenComparing(m -> m.code, nullsFirst(naturalOrder()))
                .compare(message1, message2);
    }
}

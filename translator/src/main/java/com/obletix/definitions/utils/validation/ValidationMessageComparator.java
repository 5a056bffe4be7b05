/*
 * Orders validation messages by text, then location, field, type and code, with nulls first at
 * each step.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;

import java.util.Comparator;

public class ValidationMessageComparator implements Comparator<ValidationMessage> {

    @Override
    public int compare(ValidationMessage vm1, ValidationMessage vm2) {
        // A later field decides only when all earlier ones tie; equal text with a null location
        // sorts before one with a location.
        return Comparator.comparing((ValidationMessage m) -> m.message, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(m -> m.location, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(m -> m.field, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(m -> m.type, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(m -> m.code, Comparator.nullsFirst(Comparator.naturalOrder()))
                .compare(vm1, vm2);
    }
}

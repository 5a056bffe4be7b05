package com.obletix.common;

import java.text.Normalizer;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StringUtils {

    public boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Upper-cases the first character only, for example "name" gives "Name".
     */
    public String firstUpper(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Removes the accents from letters, for example "Café" gives "Cafe".
     */
    public String removeAccents(String value) {
        // NFD splits 'é' into 'e' plus a combining mark, which \p{M} removes. A null value throws
        // here, unlike in firstUpper.
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}

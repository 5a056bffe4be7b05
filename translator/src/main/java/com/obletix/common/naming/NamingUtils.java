package com.obletix.common.naming;

import lombok.experimental.UtilityClass;

@UtilityClass
public class NamingUtils {

    /**
     * True for the ASCII letters and digits only, the characters that a formatted name keeps.
     */
    public boolean isLetterOrDigit(char character) {
        // ASCII only: 'é' gives false here, unlike Character.isLetterOrDigit.
        return (character >= 'a' && character <= 'z')
            || (character >= 'A' && character <= 'Z')
            || (character >= '0' && character <= '9');
    }
}

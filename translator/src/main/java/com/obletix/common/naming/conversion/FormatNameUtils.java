package com.obletix.common.naming.conversion;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.obletix.common.StringUtils;
import com.obletix.common.naming.NamingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils to format name from simple value to a validate format to use it.
 * 
 * 
 */
public class FormatNameUtils {
    public static final String SUFFIX = "_";
    public static final String DEFAULT_ENTITY_NAME = "entity";
    public static final String DEFAULT_PROPERTY_NAME = "property";

    /**
     * Keeps only letters, digits and '_' after accents are removed, and turns each '-' or space
     * into '_'. For example "Café-au lait!" gives "Cafe_au_lait". A name with nothing left, or an
     * empty name, gives defaultName.
     */
    private static String formatName(final String nameToFormat, final String defaultName) {
        // first, remove accent.
        String name = StringUtils.removeAccents(nameToFormat);
        // create an stringBuilder
        final StringBuilder sb = new StringBuilder();
        // read each char, other chars than the ones below are ignored
        for (int i = 0; i < name.length(); i++) {
            // replace each '-' by '_';
            if (name.charAt(i) == '-') {
                sb.append(SUFFIX);
            }
            else if (name.charAt(i) == ' ') {
                // replace each space by '_'
                sb.append(SUFFIX);
            }
            else if (NamingUtils.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_') {
                // append each good char to the StringBuilder
                sb.append(name.charAt(i));
            }
        }
        // if the final string is empty, return defaultName
        if (sb.length() == 0) {
            return defaultName;
        }
        return sb.toString();
    }

    /**
     * Format the name with suffix.
     * 
     * @param nameToFormat
     *            the name to format.
     * @param names
     *            the list of names you want to avoid for the new formated name.
     * @return a formated name.
     */
    private static String formatName(String nameToFormat, final List<String> names, final String defaultName) {
        // formats the given name
        final String formatedName = formatName(nameToFormat, defaultName);
        // create a list with only equivalent formated names.
        final List<String> equivalentNames = new ArrayList<>(Collections2.filter(names, new Predicate<String>() {
            @Override
            public boolean apply(final String name) {
                // Each name in the list is formatted with the same default, so several empty or
                // symbol-only names all count as duplicates of defaultName.
                return (formatedName.equals(formatName(name, defaultName)));
            }
        }));
        // find the suffix number corresponding
        final int suffixNumber = equivalentNames.indexOf(nameToFormat);
        // if this suffix number is greater than 0, add the SUFFIX and this suffix number
        if (suffixNumber > 0) {
            return formatedName + SUFFIX + (suffixNumber + 1);
        }
        return formatedName;

    }

    public static String formatEntityName(String nameToFormat, final List<String> names) {
        return formatName(nameToFormat, names, DEFAULT_ENTITY_NAME);
    }

    public static String formatPropertyName(String nameToFormat, final List<String> names) {
        return formatName(nameToFormat, names, DEFAULT_PROPERTY_NAME);
    }

}

/*
 * Walks the compiled test classes under com/obletix and turns each .class path into a class name.
 * It loads each class, and for every enum that implements I18nMessageKey it looks up the key of
 * each constant in the English bundle. Each lookup that fails is gathered into one list, so a
 * single run reports all gaps.
 */
package com.obletix.common.i18n;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every constant of every message enum that is built has a text in the bundle.
 */
class MessageBundleTest {

    @Test
    void everyKeyOfEveryBuiltMessageEnumHasAText() throws Exception {
        // The directory the classes were loaded from, found through the code source of a known
        // class.
        Path classes = Paths.get(I18nMessageKey.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> enums;
        try (Stream<Path> files = Files.walk(classes.resolve("com/obletix"))) {
            enums = files.map(file -> classes.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .collect(Collectors.toList());
        }
        List<String> missing = new ArrayList<>();
        int keys = 0;
        for (String className : enums) {
            // With false, static initializers don't run; the test only needs to know the kind of
            // each class.
            Class<?> type = Class.forName(className, false, getClass().getClassLoader());
            if (!type.isEnum() || !I18nMessageKey.class.isAssignableFrom(type)) {
                continue;
            }
            for (Object constant : type.getEnumConstants()) {
                keys++;
                String key = ((I18nMessageKey) constant).getI18nKey();
                try {
                    I18nMessages.getMessage(Locale.ENGLISH, key);
                } catch (MissingResourceException e) {
                    missing.add(className + "." + constant + " -> " + key);
                }
            }
        }
        // Guards against a walk that finds no enums, which would make the empty missing list pass
        // with nothing checked.
        assertTrue(keys > 100, "message enums found: " + keys);
        // Comparing against an empty list prints every missing key in the failure message.
        assertEquals(List.of(), missing);
    }
}

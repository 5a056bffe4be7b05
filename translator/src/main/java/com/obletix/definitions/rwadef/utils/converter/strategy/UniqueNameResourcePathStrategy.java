/*
 * Produces a name not found in a given collection of existing names, through the
 * UniqueNameStrategy interface. The fallback name is derived from the resource path once, at
 * construction, and reused by every later call.
 */
package com.obletix.definitions.rwadef.utils.converter.strategy;

import com.google.common.base.Strings;
import com.obletix.common.naming.convertor.strategy.UniqueNameStrategy;
import com.obletix.definitions.rwadef.utils.conversion.ConversionUtils;

import java.util.Collection;

public class UniqueNameResourcePathStrategy implements UniqueNameStrategy {
    private final String nameFromPath;
    private final String separator;

    public UniqueNameResourcePathStrategy(String resourcePath, String separator) {
        this.nameFromPath = ConversionUtils.generateResourceName(resourcePath);
        this.separator = separator;
    }

    @Override
    public String toUniqueName(final String name, final Collection<String> existingNames) {
        String returnedName = name;
        if (Strings.isNullOrEmpty(name))  // no name given, fall back to the one derived from the path
            returnedName = nameFromPath;

        // A taken name gets the separator and a counter appended, trying 1, 2, 3 and so on until
        // the result is free; with name users, separator _ and existing {users, users_1}, the loop
        // rejects users_1 and returns users_2.
        if (existingNames.contains(returnedName)) {    // the name is already taken, append a counter
            int index = 0;
            String uniqueName;
            do {
                uniqueName = returnedName + separator + (++index);
            } while (existingNames.contains(uniqueName));

            return uniqueName;
        }
        else
            return returnedName;
    }
}

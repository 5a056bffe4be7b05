package com.obletix.common.naming.convertor.strategy;

import com.google.common.base.Strings;

import java.util.Collection;

/**
 * Falls back to a default name for an empty one, and appends the separator and the first free
 * counter, starting at 1, to a name already taken: with "example" and "example1" taken and no
 * separator, "example" gives "example2".
 */
public class UniqueNameIncrementStrategy implements UniqueNameStrategy {
    private final String defaultName;
    private final String separator;

    /**
     * The separator goes between the name and the counter, so "-" turns "example" into
     * "example-1".
     */
    public UniqueNameIncrementStrategy(String defaultName, String separator) {
        this.defaultName = defaultName;
        this.separator = separator;
    }

    @Override
    public String toUniqueName(final String name, final Collection<String> existingNames) {
        // A null or empty name takes the default name, which is then checked against the existing
        // names like any other.
        String returnedName = Strings.isNullOrEmpty(name) ? defaultName : name;
        if (!existingNames.contains(returnedName)) {
            return returnedName;
        }
        // The counter starts at 1, and the loop stops at the first free name.
        int index = 0;
        String uniqueName;
        do {
            uniqueName = returnedName + separator + (++index);
        } while (existingNames.contains(uniqueName));
        return uniqueName;
    }
}

package com.obletix.definitions.utils.utilitary;

import java.nio.file.Path;
import java.util.Objects;

public class PathUtils {
    /**
     * @return the index of the first occurrence of the path fragment in the path
     * @throws IllegalArgumentException if the fragment is not found in the path
     */
    public static int indexOfFirstOccurrenceOfFragment(Path path, String fragment) {
        // A null path throws on getNameCount below.
        Objects.requireNonNull(fragment);

        int pathSize = path.getNameCount();

        for (int index = 0; index < pathSize; index++) {
            // Compares whole path elements only, so "api" does not match "apis"; the index counts
            // from the first name, without the root.
            if (fragment.equals(path.getName(index).toString())) {
                return index;
            }
        }

        throw new IllegalArgumentException(String.format("The fragment %s was not found in the path: %s", fragment, path.toString()));
    }
}

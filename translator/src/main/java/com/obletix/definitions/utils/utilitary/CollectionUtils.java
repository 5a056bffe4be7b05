package com.obletix.definitions.utils.utilitary;

import java.util.Collection;
import java.util.Optional;

public class CollectionUtils {

    /**
     * @param collection is wrapped as an optional to get its first element, or an empty optional
     * if it's null or empty
     */
    public static <T> Optional<T> first(Collection<T> collection) {
        // A null first element also yields an empty Optional, the same as an empty collection.
        return EvalUtils.isNullOrEmpty(collection)
                ? Optional.empty()
                : Optional.ofNullable(collection.iterator().next());
    }
}

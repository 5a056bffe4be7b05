/*
 * Splits two collections into elements found only in the left, only in the right, or in both.
 * Elements are matched by equals, and a null collection is treated as empty.
 */
package com.obletix.definitions.utils.utilitary;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CollectionDiff<T> {
    /**
     * Linked sets keep first-seen order and drop duplicates: left [a,b,a] and right [b,c] give
     * onlyInLeft {a} and onlyInRight {c}.
     */
    public final Set<T> onlyInLeft = new LinkedHashSet<>();
    public final Set<T> onlyInRight = new LinkedHashSet<>();
    private final Set<T> inBoth = new LinkedHashSet<>(); // keep intersection of both sets

    private CollectionDiff(Collection<T> left, Collection<T> right) {
        // First, just to be fail-safe
        Collection<T> failSafeLeft = Optional.ofNullable(left).orElse(Collections.emptyList());
        Collection<T> failSafeRight = Optional.ofNullable(right).orElse(Collections.emptyList());

        // Then we calculate the difference
        failSafeLeft.forEach(leftElement -> {
            // contains is called once per element, so on list inputs the cost grows with the
            // product of both sizes.
            if (failSafeRight.contains(leftElement)) {
                inBoth.add(leftElement);
            } else {
                onlyInLeft.add(leftElement);
            }
        });

        // No need to calculate the intersection here as we've already done it earlier
        onlyInRight.addAll(failSafeRight.stream()
                .filter(rightElement -> !failSafeLeft.contains(rightElement))
                .collect(Collectors.toList()));
    }


    public static <T> CollectionDiff<T> diff(Collection<T> left, Collection<T> right) {
        return new CollectionDiff<>(left, right);
    }

    /**
     * Only the one-sided sets count; a shared element never makes a diff.
     */
    public boolean hasDiff() {
        return !onlyInLeft.isEmpty() || !onlyInRight.isEmpty();
    }
}

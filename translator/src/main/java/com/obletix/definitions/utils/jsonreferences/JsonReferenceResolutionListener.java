package com.obletix.definitions.utils.jsonreferences;

/**
 * A listener that is called during {@link JsonReferences} resolution.
 */
public interface JsonReferenceResolutionListener {

    /**
     * Invoked when a simple value is encountered when
     * passing through a {@link JsonReference} fragment.
     *
     * @param pathFragment The path segment associated with the given value.
     * @param value The encountered simple value.
     */
    default void onSimpleValue(String pathFragment, Object value) {}

    /**
     * Invoked when a composite value is encountered when
     * passing through a {@link JsonReference} fragment.
     * <p>
     * If the {@link JsonReference} is itself located on the composite value,
     * this method will not be invoked.
     *
     * @param pathFragment The path segment associated with the composite value.
     * @param parentValue The map or list containing the given value.
     * @param nextPathFragment The segment that will be used to fetch a value
     *                         out of the previous composite value.
     * @param value The value fetched out of the composite value, possibly {@code null}.
     */
    default void onCompositeValue(
            String pathFragment,
            Object parentValue,
            String nextPathFragment,
            Object value
    ) {}
}

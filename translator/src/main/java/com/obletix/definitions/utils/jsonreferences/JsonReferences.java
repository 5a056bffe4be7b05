package com.obletix.definitions.utils.jsonreferences;

import com.obletix.definitions.utils.utilitary.ReflectionUtils;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class containing {@link JsonReference} tools.
 */
public class JsonReferences {

    /**
     * Resolves the {@link JsonReference} from root through object fields, maps and lists.
     *
     * @param rootObject         The root object.
     * @param jsonReference      The reference to resolve, such as {@code #/title}.
     * @return The resolved {@link JsonReference}'s value, if it can be resolved.
     */
    public static Optional<Object> resolve(
            Object rootObject,
            JsonReference jsonReference
    ) {
        return resolve(rootObject, jsonReference, null, null);
    }

    /**
     * Resolves the {@link JsonReference} from root through object fields, maps and lists.
     *
     * @param rootObject         The root object.
     * @param jsonReference      The reference to resolve, such as {@code #/title}.
     * @param resolutionListener The resolution listener.
     * @return The resolved {@link JsonReference}'s value, if it can be resolved.
     */
    public static Optional<Object> resolve(
            Object rootObject,
            JsonReference jsonReference,
            @Nullable JsonReferenceResolutionListener resolutionListener
    ) {
        return resolve(rootObject, jsonReference, resolutionListener, null);
    }

    /**
     * Resolves the {@link JsonReference} from root through object fields, maps and lists.
     *
     * @param rootObject                The root object.
     * @param jsonReference             The reference to resolve, such as {@code #/title}.
     * @param resolutionListener        The resolution listener.
     * @param mapKeyAdapter The intermediary map key adapter invoked for {@link JsonReference}
     *                                  fragments that pass through a middle-ground map.
     * @return The resolved {@link JsonReference}'s value, if it can be resolved.
     */
    public static Optional<Object> resolve(
            Object rootObject,
            JsonReference jsonReference,
            @Nullable JsonReferenceResolutionListener resolutionListener,
            @Nullable JsonReferenceMapKeyAdapter mapKeyAdapter
    ) {
        Object currentObject = rootObject;
        boolean isReferenceValid = true;

        List<String> unescapedFragments = jsonReference.unescapedFragments;
        // Each step looks the token up as a declared field on the current object; maps and lists
        // consume the following token too.
        for (int i = 0; i < unescapedFragments.size() && isReferenceValid; i++) {
            String token = unescapedFragments.get(i);

            // The loop variable is reassigned, so an effectively-final copy is needed for use
            // inside the lambdas.
            Object current = currentObject; // Necessary for lambdas to be valid, and to stay inside the for loop.
            Optional<Object> resolvedValue = ReflectionUtils
                    .getAllDeclaredFields(currentObject.getClass())
                    .stream()
                    .filter(field -> field
                            .getName()
                            .equals(token)
                    )
                    .flatMap(field -> StreamUtils.optionalAsStream(ReflectionUtils.getFieldSafely(current, field)))
                    .findFirst();

            if (resolvedValue.isPresent()) {
                currentObject = resolvedValue.get();

                boolean hasNextToken = i < unescapedFragments.size() - 1;

                if (currentObject instanceof Map) {
                    // When a map or list is the last field reached, the container itself is the
                    // result.
                    if (!hasNextToken) {
                        // Need a fragment token to fetch from the resolved map.
                        break;
                    }

                    // Skips the next token here, because it has been used as the key or index.
                    i++;
                    Map currentMap = (Map) currentObject;
                    Object parentObject = currentObject;
                    String nextToken = unescapedFragments.get(i);
                    Object childKey;

                    if (mapKeyAdapter != null) {
                        // The adapter receives the token of the field holding the map, which lets
                        // it choose key types other than String.
                        childKey = mapKeyAdapter.adaptKey(token, currentMap, nextToken);
                    } else {
                        childKey = nextToken;
                    }

                    currentObject = currentMap.get(childKey);

                    if (resolutionListener != null) {
                        // We notify that we are going through a composite value.
                        resolutionListener.onCompositeValue(token, parentObject, nextToken, currentObject);
                    }
                } else if (currentObject instanceof List) {
                    if (!hasNextToken) {
                        // Need a fragment token to fetch from the resolved list.
                        break;
                    }

                    i++;
                    String nextToken = unescapedFragments.get(i);
                    Object parentObject = currentObject;

                    List currentList = (List) currentObject;
                    // A bad or out-of-range index becomes null, which is then marked invalid below
                    // instead of throwing.
                    currentObject = getElementFromListSafely(currentList, nextToken);

                    if (resolutionListener != null) {
                        // We notify that we are going through a composite value.
                        resolutionListener.onCompositeValue(token, parentObject, nextToken, currentObject);
                    }
                } else if (resolutionListener != null) {
                    // We notify that we have an intermediary simple value (not null).
                    resolutionListener.onSimpleValue(token, currentObject);
                }

                // A null reached through a map, list or field read ends resolution with an empty
                // result, so a stored null is never returned as present.
                if (currentObject == null) {
                    isReferenceValid = false;
                }
            } else {
                isReferenceValid = false;
            }
        }

        // An empty reference resolves to the root object itself.
        return isReferenceValid ? Optional.of(currentObject) : Optional.empty();
    }

    /**
     * Since {@link List#get(int)} throws a {@link IndexOutOfBoundsException}
     * whenever the requested index is out of bounds, we handle this
     * by returning {@code null} instead.
     * <p>
     * Conversion errors are also caught and the {@code null} value is returned instead.
     *
     * @param list The list containing the object to be fetched.
     * @param indexAsString The index string, which is in fact an integer.
     * @return The object from the list at the requested index if found,
     * {@code null} otherwise.
     */
    private static Object getElementFromListSafely(List list, String indexAsString) {
        try {
            int index = Integer.parseInt(indexAsString);

            // Negative and too-large indexes are both mapped to null, so "-1" never reads from the
            // end.
            if (index < 0 || index >= list.size()) {
                return null;
            }

            return list.get(index);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}

package com.obletix.common.jsonpointer;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.obletix.common.annotation.UsedForSerialization;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.val;

@SuppressWarnings({"PMD.ImmutableField", "DefaultAnnotationParam"})
public class JsonPointer {

    // ArrayDeque keeps insertion order, which is the order of path segments; resolve copies it so
    // a pointer never changes after creation.
    private Collection<JsonPointerElement> elements = new ArrayDeque<>();
    private static final BiMap<String, String> ESCAPED_CHARS =
        new ImmutableBiMap.Builder<String, String>().put("~", "~0").put("/", "~1").build();

    /**
     * Create a new JsonPointer from a collection of {@link JsonPointerElement}.
     *
     * @param elements the {@link JsonPointerElement} that will be used to create the pointer
     */
    private JsonPointer(Collection<JsonPointerElement> elements) {
        this.elements = elements;
    }

    @UsedForSerialization
    private JsonPointer(String jsonPointerAsString) {
        this(compileToElements(jsonPointerAsString));
    }

    /**
     * Create a new json pointer for the root element (e.g. / or #/).
     */
    public JsonPointer() {
    }

    /**
     * Extend the json pointer with a new JsonPointerElement.
     *
     * @param key the path to resolve
     */
    public JsonPointer resolve(String key) {
        // Copied so the parent pointer keeps its elements; each resolve returns a new pointer.
        Collection<JsonPointerElement> childReference = new ArrayDeque<>(elements);
        childReference.add(new JsonPointerElement(key));
        return new JsonPointer(childReference);
    }

    public JsonPointer resolve(int index) {
        return resolve(String.valueOf(index));
    }

    public List<JsonPointerElement> getElements() {
        return new ArrayList<>(elements);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        val that = (JsonPointer) o;
        // Equality and hashCode both go through the string form, since ArrayDeque does not
        // override hashCode.
        return toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    @JsonValue
    public String toString() {
        // Elements are joined by their toString, so /a/b for elements a and b, and "/" for the
        // root pointer.
        return String.format("/%s", Joiner.on("/").join(elements));
    }

    private static Collection<JsonPointerElement> compileToElements(String jsonPointerAsString) {
        String cleanJsonPointerAsString = clean(jsonPointerAsString);

        // split drops trailing empty strings but keeps one for an empty input, so "/" and "#/"
        // compile to a single empty-key element rather than the root, and "/a/" gives just [a].
        return Arrays.stream(cleanJsonPointerAsString.split("/"))
            .map(JsonPointer::unescape)
            .map(JsonPointerElement::new)
            .collect(Collectors.toCollection(ArrayDeque::new));
    }

    /**
     * Compile a new json pointer from a String that represent a json pointer (e.g. /foo/bar/baz).
     *
     * @param jsonPointerAsString the json pointer String to decode
     * @return the decoded JsonPointer
     */
    public static JsonPointer compile(String jsonPointerAsString) {
        Collection<JsonPointerElement> elements = compileToElements(jsonPointerAsString);

        return new JsonPointer(elements);
    }

    /**
     * JSON pointer may be considered as a hash URI fragment identifier, in this case, it starts
     * with the character '#'. We therefore need to remove it to compute the relative element.
     *
     * @param jsonPointerAsString the json pointer to clean
     * @return the cleaned json pointer
     */
    private static String clean(String jsonPointerAsString) {
        // "#/" is tested before "/" so a fragment form like "#/foo" becomes "foo" and not "#/foo"
        // minus one char.
        if (jsonPointerAsString.startsWith("#/")) {
            return jsonPointerAsString.substring(2);
        } else if (jsonPointerAsString.startsWith("/")) {
            return jsonPointerAsString.substring(1);
        } else {
            return jsonPointerAsString;
        }
    }

    /**
     * Escape reserved json pointer character.
     * <p>
     * From https://tools.ietf.org/html/rfc6901:
     * <pre>
     * Because the characters '~' (%x7E) and '/' (%x2F) have special
     * meanings in JSON Pointer, '~' needs to be encoded as '~0' and '/'
     * needs to be encoded as '~1' when these characters appear in a
     * reference token.
     * </pre>
     *
     * @param jsonPointer the json pointer string to escape
     * @return the escaped json pointer string
     */
    public static String escape(String jsonPointer) {
        return escape(jsonPointer, ESCAPED_CHARS);
    }

    /**
     * See the <a href="https://tools.ietf.org/html/rfc6901">json pointer RFC 6901 <a/>:
     * <pre>
     * In addition, an implementation must evaluate
     *    escape sequences in a reference token in the proper order.  Evaluating
     *    "~01" as "/" is correct, while evaluating it as "~1" is not.
     * </pre>
     *
     * @param jsonPointer the json pointer string to unescape
     * @return the unescaped json pointer string
     */
    public static String unescape(String jsonPointer) {
        // "~1" has to be decoded before "~0"
        return jsonPointer.replace("~1", "/").replace("~0", "~");
    }

    private static String escape(String jsonPointer, Map<String, String> escapedChars) {
        String result = new String(jsonPointer);

        for (Map.Entry<String, String> entry : escapedChars.entrySet()) {
            // replaceAll treats the keys as regular expressions; "~" and "/" have no special
            // meaning there. The BiMap iterates "~" before "/", so a "/" turned into "~1" is not
            // escaped again into "~01".
            result = result.replaceAll(entry.getKey(), entry.getValue());
        }

        return result;
    }
}

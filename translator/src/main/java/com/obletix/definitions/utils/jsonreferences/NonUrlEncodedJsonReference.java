/*
 * Holds a JSON Pointer as a list of unescaped path segments and converts between that list and the
 * plain "#/seg/seg" string, with no percent-encoding or decoding. parse checks the string against
 * three patterns, strips the leading "#/", splits on "/" and unescapes each segment, while
 * toString escapes and rejoins them. resolve returns a new reference and leaves this one
 * unchanged.
 */
package com.obletix.definitions.utils.jsonreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Represents a JSON Pointer inside a fragment, without URL encoding.
 *
 * <p>For example, <code>#/path/to/a/resource</code></p>
 *
 * @deprecated
 * Use the {@link JsonReference} class instead, which URL-encodes its fragments.
 */
@Deprecated
public class NonUrlEncodedJsonReference {
    /**
     * Accepts "#" alone or "#" followed by "/"-prefixed non-empty segments, so "#a" and "#/a//b"
     * are rejected.
     */
    private static final Pattern PATTERN_JSON_POINTER = Pattern.compile("^#(/[^/]+)*$");
    /**
     * Together with the trailing-tilde pattern below, rejects any "~" not followed by 0 or 1, such
     * as "#/a~2" or "#/a~".
     */
    private static final Pattern PATTERN_LONELY_TILDE = Pattern.compile(".*~[^0-1].*");
    private static final Pattern PATTERN_TRAILING_TILDE = Pattern.compile(".*~$");

    public final List<String> unescapedFragments = new ArrayList<>();

    public NonUrlEncodedJsonReference(String... unescapedFragments) {
        this(Arrays.asList(unescapedFragments));
    }

    public NonUrlEncodedJsonReference(List<String> unescapedFragments) {
        this.unescapedFragments.addAll(unescapedFragments);
    }

    public NonUrlEncodedJsonReference resolve(String unescapedFragment) {
        List<String> newFragments = new ArrayList<>(unescapedFragments);
        newFragments.add(unescapedFragment);

        return new NonUrlEncodedJsonReference(newFragments);
    }

    /**
     * Replacing "~1" before "~0" turns "~01" into "~1"; the reverse order would yield "/".
     */
    private static String unescape(String fragment) {
        return fragment
                // Order matters.
                .replaceAll("~1", "/")
                .replaceAll("~0", "~");
    }

    /**
     * Escaping "~" first turns "a/b" into "a~1b"; escaping "/" first would give "a~01b".
     */
    private static String escape(String fragment) {
        return fragment
                // Order matters.
                .replaceAll("~", "~0")
                .replaceAll("/", "~1");
    }

    @Override
    public String toString() {
        // Each segment gets a leading "/", so ["a/b", "c"] becomes "/a~1b/c". An empty list gives
        // "", and thus "#", which parse reads back as an empty list.
        String escapedFragments = unescapedFragments.stream()
                .map(NonUrlEncodedJsonReference::escape)
                .reduce("", (seed, escapedFragment) -> String.format("%s/%s", seed, escapedFragment));

        return String.format("#%s", escapedFragments);
    }

    public static NonUrlEncodedJsonReference parse(String jsonPointer) {
        if (isValidJsonPointer(jsonPointer)) {
            return parseWithoutValidation(jsonPointer);
        }

        throw new IllegalArgumentException(String.format(
                "The given input is not a valid JSON pointer: '%s'",
                jsonPointer
        ));
    }

    private static boolean isValidJsonPointer(String jsonPointer) {
        return jsonPointer != null && PATTERN_JSON_POINTER.matcher(jsonPointer).matches()
                && !PATTERN_LONELY_TILDE.matcher(jsonPointer).matches()
                && !PATTERN_TRAILING_TILDE.matcher(jsonPointer).matches();
    }

    private static NonUrlEncodedJsonReference parseWithoutValidation(String jsonPointer) {
        if ("#".equals(jsonPointer)) {
            return new NonUrlEncodedJsonReference(Collections.emptyList());
        }

        // Validation guarantees the input starts with "#/" here, so dropping two characters from
        // "#/a~1b/c" leaves "a~1b/c", which yields "a/b" and "c".
        List<String> fragments = Arrays.stream(jsonPointer
                .substring(2)
                .split("/"))
                .map(NonUrlEncodedJsonReference::unescape)
                .collect(Collectors.toList());

        return new NonUrlEncodedJsonReference(fragments);
    }

    /**
     * Return the last unescaped fragment, that is also the name of the
     * resource represented by this JSON Reference.
     *
     * @return The last unescaped fragment of this JSON Reference, if any.
     */
    public Optional<String> getLastUnescapedFragment() {
        if (unescapedFragments.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(unescapedFragments.get(unescapedFragments.size() - 1));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check keeps this unequal to a JsonReference holding the same segments.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NonUrlEncodedJsonReference that = (NonUrlEncodedJsonReference) o;
        return Objects.equals(unescapedFragments, that.unescapedFragments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unescapedFragments);
    }

    /**
     * Passes the same unescaped segments, so only the string form differs: JsonReference's
     * toString percent-encodes each segment.
     */
    public JsonReference toUrlEncodedJsonReference() {
        return new JsonReference(unescapedFragments);
    }
}

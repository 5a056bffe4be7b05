package com.obletix.definitions.utils.jsonreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Represents a JSON Reference, which is a fragment-only URI using
 * JSON Pointer semantics.
 * <p>
 * This means no remote documents, only URI fragments containing JSON Pointer,
 * for example: {@code #/path/to/a/resource}.
 */
public class JsonReference {
    /**
     * Accepts "#" alone or "#" followed by one or more "/segment" parts with non-empty segments,
     * so "#/a//b" and "#/" are rejected.
     */
    private static final Pattern PATTERN_JSON_REFERENCE = Pattern.compile("^#(/[^/]+)*$");
    /**
     * A tilde must be followed by 0 or 1 to form a valid escape; "~2" or "~x" anywhere makes the
     * reference invalid.
     */
    private static final Pattern PATTERN_LONELY_TILDE = Pattern.compile(".*~[^0-1].*");
    /**
     * A tilde at the very end has no escape digit and is also rejected.
     */
    private static final Pattern PATTERN_TRAILING_TILDE = Pattern.compile(".*~$");
    /**
     * Lists the characters allowed in a URI fragment plus percent-escapes; it is checked before
     * decoding so malformed percent sequences fail here with a clear message.
     */
    private static final Pattern PATTERN_VALIDATE_FRAGMENT = Pattern.compile("#(?:[A-Za-z0-9\\-._~!$&'()*+,;=:@/?]|%[0-9A-Fa-f]{2})*");

    /**
     * Fragments are stored unescaped, so "a/b" is a single segment, not two.
     */
    public final List<String> unescapedFragments = new ArrayList<>();

    public JsonReference(String... unescapedFragments) {
        this(Arrays.asList(unescapedFragments));
    }

    public JsonReference(List<String> unescapedFragments) {
        this.unescapedFragments.addAll(unescapedFragments);
    }

    public JsonReference resolve(int indexFragment) {
        return resolve(String.valueOf(indexFragment));
    }

    public JsonReference resolve(String unescapedFragment) {
        List<String> newFragments = new ArrayList<>(unescapedFragments);
        newFragments.add(unescapedFragment);

        return new JsonReference(newFragments);
    }

    /**
     * "~1" must become "/" before "~0" becomes "~": in "~01", doing "~0" first would yield "~1"
     * and then a wrong "/". With this order "~01" gives "~1".
     */
    private static String unescape(String fragment) {
        return fragment
                // Order matters.
                .replaceAll("~1", "/")
                .replaceAll("~0", "~");
    }

    /**
     * "~" must be escaped first; otherwise the "~" added by "/"→"~1" would be turned into "~01".
     */
    private static String escape(String fragment) {
        return fragment
                // Order matters.
                .replaceAll("~", "~0")
                .replaceAll("/", "~1");
    }

    @Override
    public String toString() {
        // Each segment gains a leading "/"; an empty list gives "", so toString is "#" for the
        // root.
        String jsonPointer = unescapedFragments.stream()
                .map(JsonReference::escape)
                .reduce("", (seed, escapedFragment) -> String.format("%s/%s", seed, escapedFragment));

        return encodeJsonPointerAsJsonReference(jsonPointer);
    }

    public static JsonReference parse(String jsonReference) {
        if (isValidJsonReference(jsonReference)) {
            return parseWithoutValidation(jsonReference);
        }

        throw new IllegalArgumentException(String.format(
                "The given input is not a valid JSON reference: '%s'",
                jsonReference
        ));
    }

    public static boolean isValidJsonReference(String jsonReference) {
        // Null input is treated as invalid rather than raising an exception.
        return jsonReference != null && PATTERN_JSON_REFERENCE.matcher(jsonReference).matches()
                && !PATTERN_LONELY_TILDE.matcher(jsonReference).matches()
                && !PATTERN_TRAILING_TILDE.matcher(jsonReference).matches();
    }

    private static JsonReference parseWithoutValidation(String jsonReference) {
        if ("#".equals(jsonReference)) {
            return new JsonReference(Collections.emptyList());
        }


        // Percent-decoding happens before splitting, so an encoded "%2F" becomes a real "/" and
        // splits the segment; a literal slash inside a segment must be written as "~1".
        String jsonPointer = decodeJsonPointerFromJsonReference(jsonReference);
        List<String> fragments = Arrays.stream(jsonPointer
                .substring(1) // Remove the starting "/".
                .split("/"))
                .map(JsonReference::unescape)
                .collect(Collectors.toList());

        return new JsonReference(fragments);
    }

    /**
     * Tests whether or not the JSON Reference this object represents
     * is a child of the one given as a parameter.
     *
     * @param parentJsonReferenceAsString The parent JSON Reference.
     * @return {@code true} if this JSON Reference is a child of the given
     * one, {@code false} otherwise.
     */
    public boolean isChildOf(String parentJsonReferenceAsString) {
        // Throws IllegalArgumentException if the parent string is not a valid reference; an equal
        // reference counts as a child, and "#" is a parent of everything.
        JsonReference parentJsonReference = JsonReference.parse(parentJsonReferenceAsString);

        return unescapedFragments.size() >= parentJsonReference.unescapedFragments.size() &&
                unescapedFragments
                        .subList(0, parentJsonReference.unescapedFragments.size())
                        .equals(parentJsonReference.unescapedFragments);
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JsonReference that = (JsonReference) o;
        return Objects.equals(unescapedFragments, that.unescapedFragments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unescapedFragments);
    }

    /**
     * Encodes a JSON Pointer from a fragment IRI into a fragment URI.
     *
     * @param jsonPointer JSON Pointer to encode as fragment URI.
     * @return Fragment URI calculated from the JSON Pointer.
     */
    private static String encodeJsonPointerAsJsonReference(String jsonPointer) {
        // Splitting "/a/b" yields a leading empty piece, which re-joins to "/a/b"; for example ["a
        // b"] gives "#/a%20b".
        String uriFragment = Pattern.compile("/").splitAsStream(jsonPointer)
                .map(JsonReference::encodeFragmentSegment)
                .collect(Collectors.joining("/"));

        return "#" + uriFragment;
    }

    /**
     * Encodes a fragment path IRI segment into URI.
     *
     * @param segment JSON Pointer path fragment segment.
     * @return The segment encoded as URI.
     */
    private static String encodeFragmentSegment(String segment) {
        try {
            // URLEncoder follows form encoding, so "+" and "*" are adjusted to percent form, and
            // "~" is kept as-is so that pointer escapes stay readable.
            return URLEncoder
                    .encode(segment, StandardCharsets.UTF_8.name())
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes a JSON Pointer from a fragment URI to an IRI.
     *
     * @param jsonReference JSON Reference as a fragment URI.
     * @return The associated JSON Pointer (fragment IRI).
     */
    private static String decodeJsonPointerFromJsonReference(String jsonReference) {
        boolean isFragmentValid = PATTERN_VALIDATE_FRAGMENT.matcher(jsonReference).matches();
        if (!isFragmentValid) {
            throw new IllegalArgumentException("The '" + jsonReference + "' JSON Reference is invalid.");
        }

        try {
            // Drops the leading "#" after decoding; a "+" in the input is decoded to a space by
            // URLDecoder.
            return URLDecoder.decode(jsonReference, StandardCharsets.UTF_8.name()).substring(1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

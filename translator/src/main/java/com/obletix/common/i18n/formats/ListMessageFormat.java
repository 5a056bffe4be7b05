package com.obletix.common.i18n.formats;

import com.google.common.collect.ImmutableList;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ListMessageFormat extends Format {

    private static final String LIST_ELEMENTS_SEPARATOR = ", ";
    /**
     * Separator with quotes on each side: elements a and b become 'a', 'b' with the prefix and
     * suffix added.
     */
    private static final String QUOTED_LIST_ELEMENTS_SEPARATOR = "\', \'";
    private static final String QUOTED_LIST_ELEMENTS_PREFIX_AND_SUFFIX = "\'";
    private static final long serialVersionUID = -548603835874546173L;

    private final Collector<CharSequence, ?, String> listElementsCollector;

    /**
     * Quoted joins a list of x and y to 'x', 'y'; unquoted to x, y. An empty list gives '' when
     * quoted and an empty string otherwise.
     */
    ListMessageFormat(boolean shouldQuoteElements) {
        this.listElementsCollector = shouldQuoteElements ? Collectors.joining(
            QUOTED_LIST_ELEMENTS_SEPARATOR,
            QUOTED_LIST_ELEMENTS_PREFIX_AND_SUFFIX,
            QUOTED_LIST_ELEMENTS_PREFIX_AND_SUFFIX) :
            Collectors.joining(LIST_ELEMENTS_SEPARATOR);
    }

    /**
     * Format a list of objects into a list of the form obj1, obj2, obj3.
     * <p>
     * If the elements are to be quoted, format each element between single quotes, e.g. 'obj1',
     * 'obj2', 'obj3'.
     *
     * @param obj   Could be either an {@link Iterable}, an {@link Iterator} or an array of objects.
     * @param toAppendTo the buffer to append to
     * @param pos     unused
     * @return the value passed in as toAppendTo
     */
    @Override
    public StringBuffer format(Object obj, @NotNull StringBuffer toAppendTo,
        @NotNull FieldPosition pos) {
        // Elements are copied into an ImmutableList, which rejects null elements with a
        // NullPointerException; an Iterator argument is consumed by the copy.
        final List<Object> elements;
        if (obj instanceof Iterable) {
            elements = ImmutableList.copyOf((Iterable<?>) obj);
        } else if (obj instanceof Iterator) {
            elements = ImmutableList.copyOf((Iterator<?>) obj);
        } else if (obj instanceof Object[]) {
            elements = ImmutableList.copyOf((Object[]) obj);
        } else {
            // Any other type, including null, is rejected, so a list placeholder cannot take a
            // single scalar.
            throw new IllegalArgumentException();
        }
        String formattedList = elements.stream()
            .map(Object::toString)
            .collect(listElementsCollector);
        return toAppendTo.append(formattedList);
    }

    @Override
    public Object parseObject(String source, @NotNull ParsePosition pos) {
        // Formatting only; parsing a message with a list placeholder fails.
        throw new UnsupportedOperationException();
    }
}

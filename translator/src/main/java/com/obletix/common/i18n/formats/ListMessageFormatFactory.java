/*
 * Creates the list sub-format for template elements of type list, such as {0,list} or
 * {0,list,quoted}.
 */
package com.obletix.common.i18n.formats;

import java.text.Format;
import java.util.Locale;

import lombok.val;
import org.apache.commons.lang3.text.FormatFactory;

public class ListMessageFormatFactory implements FormatFactory {
    private static final String LIST_MESSAGE_FORMAT_QUOTED_FORMAT_STYLE = "quoted";
    public static final String LIST_MESSAGE_FORMAT_TYPE = "list";

    @Override
    public Format getFormat(String name, String arguments, Locale locale) {
        // Only the exact style quoted turns quoting on; any other style, or none, joins elements
        // with plain commas.
        val shouldQuoteElements = LIST_MESSAGE_FORMAT_QUOTED_FORMAT_STYLE.equals(arguments);
        return new ListMessageFormat(shouldQuoteElements);
    }
}

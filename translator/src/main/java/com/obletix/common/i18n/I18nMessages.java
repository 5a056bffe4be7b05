/*
 * Formats localized messages: getMessage looks up the template for a key in the merged properties
 * bundle for the locale, then fills it with the arguments through ExtendedMessageFormat, which
 * also understands the custom list format type. The overload taking a key object only unwraps it
 * to its string key.
 */
package com.obletix.common.i18n;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.i18n.formats.ListMessageFormatFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;
import lombok.val;
import org.apache.commons.lang3.text.ExtendedMessageFormat;
import org.apache.commons.lang3.text.FormatFactory;

@UtilityClass
public class I18nMessages {

    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    /**
     * Maps a format type name used in a template to its factory, so an element such as
     * {0,list,quoted} is built by ListMessageFormatFactory.
     */
    private static final Map<String, FormatFactory> I18N_MESSAGE_FORMATS =
        ImmutableMap.<String, FormatFactory>builder()
            .put(ListMessageFormatFactory.LIST_MESSAGE_FORMAT_TYPE, new ListMessageFormatFactory())
            .build();

    public String getMessage(Locale locale, String key, Object... args) {
        // getString searches the locale's bundle and its parents and throws
        // MissingResourceException when no bundle has the key.
        val messageTemplate = I18nMultiplePropertiesResourceBundle.createResourceBundleForLocale(
                locale)
            .getString(key);
        val extendedMessageFormat = new ExtendedMessageFormat(messageTemplate, locale,
            I18N_MESSAGE_FORMATS);
        return extendedMessageFormat.format(args);
    }

    public String getMessage(Locale locale, I18nMessageKey i18nMessageKey, Object... args) {
        return getMessage(locale, i18nMessageKey.getI18nKey(), args);
    }

    public List<Locale> getAvailableLocales() {
        return I18nMultiplePropertiesResourceBundle.getAvailableLocales();
    }
}

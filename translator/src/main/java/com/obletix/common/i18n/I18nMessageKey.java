package com.obletix.common.i18n;

/**
 * A message whose text is looked up in the i18n bundle by its key.
 */
public interface I18nMessageKey {

    /**
     * The key under which the bundle holds the message text.
     */
    String getI18nKey();
}

/*
 * Builds five int arrays, one per enum type, each sized to that enum's constant count and indexed
 * by a constant's ordinal, holding a fixed small number starting at 1. A static initializer fills
 * them once, when the class is first loaded. Slots for constants not listed keep the default 0,
 * which no listed constant receives, so reading 0 means "none of the listed constants". Each
 * assignment sits in its own try that swallows NoSuchFieldError, so if a named constant is absent
 * from its enum at run time, only that slot stays 0 and the rest are still filled.
 */
package com.obletix.definitions.raml10.writer;

import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.utils.DatetimeFormat;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;

// Ordinal lookup tables for the enum switches in Rwadef30ToRaml10Converter
class Rwadef30ToRaml10Converter$1 {
    /**
     * Filled in the static block: BASIC, DIGEST, OAUTH1, OAUTH2, PASS_THROUGH and CUSTOM get 1 to
     * 6 in that order.
     */
    static final int[] $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType;
    static final int[] $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant;
    static final int[] $SwitchMap$com$restlet$definitions$rwadef30$model$Method;
    static final int[] $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat;
    /**
     * Allocated here rather than inside the static block. Static initializers run in textual
     * order, so this array exists before the block writes to it. The other four arrays are each
     * allocated in the block just before their first write.
     */
    static final int[] $SwitchMap$com$restlet$definitions$rwadef30$model$utils$DatetimeFormat = new int[DatetimeFormat.values().length];

    static {
        // The numbering follows the order the constants are listed here, not their ordinals:
        // RFC3339 gets 1 and RFC2616 gets 2 wherever they sit in the enum.
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$DatetimeFormat[DatetimeFormat.RFC3339.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // A separate try per constant keeps one missing constant from skipping the entries after
        // it.
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$DatetimeFormat[DatetimeFormat.RFC2616.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sizing by values().length makes every ordinal of NumberFormat a valid index, so a lookup
        // never goes out of bounds, even for constants this block leaves at 0.
        $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat = new int[NumberFormat.values().length];
        try {
            // DOUBLE, FLOAT, INT8, INT16, INT32 and INT64 become 1 to 6. Any other NumberFormat
            // constant reads back 0.
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.DOUBLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.FLOAT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.INT8.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.INT16.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.INT32.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$utils$NumberFormat[NumberFormat.INT64.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Seven Method constants are mapped, from get as 1 to head as 7. Any other Method constant
        // stays at 0.
        $SwitchMap$com$restlet$definitions$rwadef30$model$Method = new int[Method.values().length];
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.get.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.post.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.put.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.delete.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.patch.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.options.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$Method[Method.head.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Nested enum inside SecuritySchemeSettings. AUTHORIZATION_CODE, CLIENT_CREDENTIALS,
        // IMPLICIT and PASSWORD become 1 to 4.
        $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant = new int[SecuritySchemeSettings.OAuth2Grant.values().length];
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant[SecuritySchemeSettings.OAuth2Grant.AUTHORIZATION_CODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant[SecuritySchemeSettings.OAuth2Grant.CLIENT_CREDENTIALS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant[SecuritySchemeSettings.OAuth2Grant.IMPLICIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecuritySchemeSettings$OAuth2Grant[SecuritySchemeSettings.OAuth2Grant.PASSWORD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Last table built. Once this block finishes, all five arrays are fully set and are not
        // written again.
        $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType = new int[SecurityScheme.SchemeType.values().length];
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.BASIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.DIGEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.OAUTH1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.OAUTH2.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.PASS_THROUGH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // CUSTOM takes 6, the highest value in this table. An unlisted SchemeType constant
            // would read 0.
            $SwitchMap$com$restlet$definitions$rwadef30$model$security$SecurityScheme$SchemeType[SecurityScheme.SchemeType.CUSTOM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}

/*
 * Translates number format values between the rwadef30 and rwadef4 models with valueOf on the
 * source constant's name, so each constant used must exist under the same name in both models.
 */
package com.obletix.definitions.rwadef3rwadef4translation.mappers;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

public class NumberFormatMapper {
    public NumberFormat convertFromRwadef30ToRwadef4(com.obletix.definitions.rwadef30.model.utils.NumberFormat rwadef30NumberFormat) {
        return NumberFormat.valueOf(rwadef30NumberFormat.name());
    }

    public com.obletix.definitions.rwadef30.model.utils.NumberFormat convertFromRwadef4ToRwadef30(NumberFormat rwadef4NumberFormat) {
        return com.obletix.definitions.rwadef30.model.utils.NumberFormat.valueOf(rwadef4NumberFormat.name());
    }
}

/*
 * Translates datetime format values between the rwadef30 and rwadef4 models by handing the source
 * constant's name to the target model's lookup method, so matching depends on both sides sharing
 * constant names.
 */
package com.obletix.definitions.rwadef3rwadef4translation.mappers;

import com.obletix.definitions.rwadef4.utils.DatetimeFormat;

public class DatetimeFormatMapper {
    public DatetimeFormat convertFromRwadef30ToRwadef4(com.obletix.definitions.rwadef30.model.utils.DatetimeFormat rwadef30DatetimeFormat) {
        return DatetimeFormat.getDatetimeFormat(rwadef30DatetimeFormat.name());
    }

    public com.obletix.definitions.rwadef30.model.utils.DatetimeFormat convertFromRwadef4ToRwadef30(DatetimeFormat rwadef4DatetimeFormat) {
        return com.obletix.definitions.rwadef30.model.utils.DatetimeFormat.getFormat(rwadef4DatetimeFormat.name());
    }
}

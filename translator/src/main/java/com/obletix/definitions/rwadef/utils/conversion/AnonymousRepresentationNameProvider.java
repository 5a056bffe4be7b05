package com.obletix.definitions.rwadef.utils.conversion;

/**
 * Names the representations a conversion creates for inline structures: "AnonymousRepresentation1",
 * "AnonymousRepresentation2"... Each conversion uses its own provider, so the numbering starts
 * again at 1.
 */
public class AnonymousRepresentationNameProvider {

    private int lastIndex = 0;

    public String generateNewAnonymousRepresentationName() {
        // Pre-incremented, so the first call gives "AnonymousRepresentation1". The counter is not
        // synchronized.
        return ConversionUtils.ANONYMOUS_REPRESENTATION_NAME + (++lastIndex);
    }
}

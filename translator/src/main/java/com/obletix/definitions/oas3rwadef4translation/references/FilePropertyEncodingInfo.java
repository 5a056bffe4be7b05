package com.obletix.definitions.oas3rwadef4translation.references;

import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import java.util.Set;

/**
 * The encoding content types given to a body property that is a reference: they are added to the
 * file type the reference leads to once references are resolved.
 */
public class FilePropertyEncodingInfo {
    public ReferenceDataType filePropertyReference;
    public ElementPath bodyFunctionalPath;
    public String propertyName;
    /**
     * The content types to add to the file type that filePropertyReference leads to.
     */
    public Set<String> encodings;
}

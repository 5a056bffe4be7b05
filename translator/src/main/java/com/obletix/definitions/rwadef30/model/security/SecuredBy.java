package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef30.deserializer.SecuredByDeserializer;

/**
 * Represents the {@code securedBy} attribute of the description of {@code Action}s and {@code Resource}s.
 * <p>
 * For more information:
 * @see SecuredByStringWrapper
 * @see SecuredByObjectWrapper
 */
@JsonDeserialize(using = SecuredByDeserializer.class)
public interface SecuredBy {
}

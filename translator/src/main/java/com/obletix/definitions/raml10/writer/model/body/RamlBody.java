package com.obletix.definitions.raml10.writer.model.body;

/**
 * The body element of a Method/Response can be either:
 * - A map of key-value where value must be a RamlType. ex: Content-type -> Type. this make body indexed by content type.
 * - A type describing the body of this operation. it can be a simple shortcut to describing the body representation.
 *
 * Both values will be serialized differently. This hierarchy will help us with not serializing a single element map
 * with only one application/json content type. by using the RamlBodyMap, it can be referred as a RamlBody.
 *
 * Therefore we should be able to serialize directly the body always as a Raml Body.
 */
public interface RamlBody {
}

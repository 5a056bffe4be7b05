/*
 * Jackson deserializer for BaseUrl that reads the value normally, then sets isPublished to true
 * when the input left it unset.
 */
package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.obletix.definitions.rwadef4.BaseUrl;

import java.io.IOException;

public class BaseUrlDeserializer extends JsonDeserializer<BaseUrl> {

	@Override
	public BaseUrl deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		BaseUrl baseUrl = jp.getCodec().readValue(jp, BaseUrl.class);
		// Only a missing value is replaced, so an explicit false stays false.
		if (baseUrl.isPublished == null) {
			baseUrl.isPublished(true);
		}
		return baseUrl;
	}

	@Override
	public BaseUrl getNullValue(DeserializationContext ctxt) {
		return new BaseUrl();
	}
}

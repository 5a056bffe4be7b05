/*
 * Turns a Swagger property into a header parameter by round-tripping it through a Jackson tree.
 * The property is serialized with the Swagger 2.0 YAML mapper, marked as a header, read back as a
 * Parameter and given the name.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.swagger20.deserializer.Swagger20ObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;

import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.Property;

public class SwaggerPropertyToSwaggerHeaderParameter {

  private static final ObjectMapper MAPPER = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.YAML);

  public static Parameter toSwaggerHeaderParameter(String name, Property wtf) {
    try {
      ObjectNode asNode = (ObjectNode) MAPPER.valueToTree(wtf);
      // Adds the location field that a Swagger 2.0 parameter carries.
      asNode.put("in", "header");
      Parameter p = MAPPER.treeToValue(asNode, Parameter.class);
      p.setName(name);
      return p;
    } catch (Exception ex) {
      // Any failure, including the ObjectNode cast, becomes an IllegalArgumentException naming the
      // header and keeping the cause.
      throw new IllegalArgumentException("This is not a valid header parameter: " + name, ex);
    }
  }
  
}

/*
 * Joins node handling with context-path and resource-loader awareness for YAML validators, which
 * report their findings through getMessages.
 */
package org.raml.parser.visitor;

import java.util.List;

import org.raml.parser.loader.ResourceLoaderAware;
import org.raml.parser.rule.ValidationResult;
import org.raml.parser.tagresolver.ContextPathAware;

/**
 * Defines a YAML visitor rule for validation
 */
public interface YamlValidator extends NodeHandler, ContextPathAware, ResourceLoaderAware {

  public List<ValidationResult> getMessages();
}

package org.tellanor.parser.visitor;

import java.util.List;

import org.tellanor.parser.loader.ResourceLoaderAware;
import org.tellanor.parser.rule.ValidationResult;
import org.tellanor.parser.tagresolver.ContextPathAware;

/**
 * Defines a YAML visitor rule for validation
 */
public interface YamlValidator extends NodeHandler, ContextPathAware, ResourceLoaderAware {

  /**
   * Returns the validation results this visitor has gathered while handling YAML nodes.
   */
  public List<ValidationResult> getMessages();
}

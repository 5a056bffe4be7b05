package com.obletix.definitions.rwadef30.migrations.scripts;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * One step of the upgrade of a definition, from one spec version to the next.
 */
public interface Migration {

  /**
   * Dotted version strings, such as "3.0.0" and "3.0.1", naming the versions this step goes
   * between.
   */
  String fromVersion();

  String toVersion();

  /**
   * Changes the definition held by the result in place; the spec version is set by the caller.
   */
  void upgrade(TranslationResult<Definition> translationResult);
}

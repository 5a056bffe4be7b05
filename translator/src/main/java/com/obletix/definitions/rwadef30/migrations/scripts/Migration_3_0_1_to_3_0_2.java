/*
 * Migrates a definition from 3.0.1 to 3.0.2 by turning empty content and section strings of every
 * contract text into null; null and non-empty values, including whitespace-only ones, are left as
 * they are.
 */
package com.obletix.definitions.rwadef30.migrations.scripts;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Text;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Migration_3_0_1_to_3_0_2 implements Migration {


  @Override
  public String fromVersion() {
    return "3.0.1";
  }

  @Override
  public String toVersion() {
    return "3.0.2";
  }

  @Override
  public void upgrade(TranslationResult<Definition> translationResult) {
    Definition definition = translationResult.getResult();

    definition.contract.texts.entrySet().forEach(textEntry -> {
      Text text = textEntry.getValue();
      if (text.content != null && text.content.isEmpty()) {
        text.content = null;
      }
      if (text.section != null && text.section.isEmpty()) {
        text.section = null;
      }
    });
  }
}

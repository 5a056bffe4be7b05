package com.obletix.definitions.rwadef30.migrations.scripts;

import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.utils.helpers.FillSectionElementOrderHelper;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Migration_3_0_0_to_3_0_1 implements Migration {

  @Override
  public String fromVersion() {
    return "3.0.0";
  }

  @Override
  public String toVersion() {
    return "3.0.1";
  }

  /**
   * In this version the display order moves into element orders: the contract's
   * unsortedElementOrder and each section's elementOrder. They are built from the section each
   * text, resource and type names, creating the sections named but not declared. A contract that
   * already has an element order keeps it; the read cleaning completes it.
   */
  @Override
  public void upgrade(TranslationResult<Definition> translationResult) {
    Contract contract = translationResult.getResult().contract;

    // Any non-empty order, on the contract or on a single section, counts. A partial order is kept
    // rather than rebuilt, so filling never overwrites an order already in the definition.
    boolean hasElementOrder = !contract.unsortedElementOrder.isEmpty()
        || contract.sections.values().stream().anyMatch(section -> !section.elementOrder.isEmpty());
    if (!hasElementOrder) {
      FillSectionElementOrderHelper.fillSectionElementOrder(translationResult);
    }
  }
}

/*
 * Rebuilds a contract's element-order lists from scratch. Every text, then every resource, then
 * every type is appended as a JSON reference to its section's elementOrder, or to
 * unsortedElementOrder when it has no section. The private constructor rejects a contract whose
 * lists are already filled, so the static entry point only ever populates empty lists.
 */
package com.obletix.definitions.rwadef30.utils.helpers;

import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.utils.validation.TranslationResult;

import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromResourcePath;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromTextName;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromTypeName;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeNullList;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeNullMap;
import static java.util.Objects.requireNonNull;

public class FillSectionElementOrderHelper {

  /**
   * FillSectionElementOrderHelper helps filling sections and elementOrder.
   */
  public static void fillSectionElementOrder(TranslationResult<Definition> translationResult) {
    new FillSectionElementOrderHelper(translationResult).processDefinition();
  }

  private final Contract contract;

  private FillSectionElementOrderHelper(TranslationResult<Definition> translationResult) {
    // A null result, definition or contract fails fast with NullPointerException before anything
    // is changed.
    Definition definition = requireNonNull(requireNonNull(translationResult).getResult());
    this.contract = requireNonNull(definition.contract);

    checkDontHaveElementOrder(this.contract);
  }

  private void processDefinition() {
    // Within each list, entries follow the maps' iteration order, grouped as texts, then
    // resources, then types; a null map adds nothing.
    safeNullMap(contract.texts)
      .forEach((name, text) ->
        addElement(contract, text.section, getJsonReferenceFromTextName(name)));

    safeNullMap(contract.resources)
      .forEach((path, resource) ->
        addElement(contract, resource.section, getJsonReferenceFromResourcePath(path)));

    safeNullMap(contract.types)
      .forEach((name, type) ->
        addElement(contract, type.section, getJsonReferenceFromTypeName(name)));
  }

  private static void addElement(Contract contract, String sectionName, String jsonReference) {
    if (sectionName == null) {
      contract.unsortedElementOrder.add(jsonReference);
    } else {
      // A section named by an element but absent from contract.sections is created on demand
      // rather than reported.
      Section section = contract.sections.computeIfAbsent(sectionName, k -> new Section());
      section.elementOrder.add(jsonReference);
    }
  }

  /**
   * Any non-empty order list, at top level or inside a section, aborts with an
   * IllegalArgumentException naming it; null lists and maps count as empty.
   */
  private static void checkDontHaveElementOrder(Contract contract) {
    if (!safeNullList(contract.unsortedElementOrder).isEmpty()) {
      throw new IllegalArgumentException("unsortedElementOrder is not empty");
    }
    safeNullMap(contract.sections).forEach((name, section) -> {
      if (!safeNullList(section.elementOrder).isEmpty()) {
        throw new IllegalArgumentException("sections." + name + ".elementOrder is not empty");
      }
    });
  }
}

/*
 * Fills the ordering lists of a translated definition's contract. Every text, resource and type is
 * appended, by its own JSON reference, to the elementOrder of the section it points to, or to the
 * contract's unsortedElementOrder when it names no section. The constructor first requires all of
 * these lists to be empty, so a fill starts from a clean contract. Texts, then resources, then
 * types are visited, and that visiting order fixes their relative order within each list.
 */
package com.obletix.definitions.rwadef4.utils;

import com.obletix.definitions.rwadef4.Contract;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Objects;

public class FillSectionElementOrderHelper {
  private final Definition definition;
  private final Contract contract;


  /**
   * Entry point: the constructor validates the input, then the fill runs once on the definition
   * held in the result.
   */
  public static void fillSectionElementOrder(TranslationResult<Definition> translationResult) {
    new FillSectionElementOrderHelper(translationResult).processDefinition();

  }

  /**
   * Throws NullPointerException when the result, its definition or the contract is missing, before
   * any list is touched.
   */
  private FillSectionElementOrderHelper(TranslationResult<Definition> translationResult) {
    Objects.requireNonNull(translationResult);
    definition = Objects.requireNonNull(translationResult.getResult());
    contract = Objects.requireNonNull(definition.contract);
    // Running the fill on lists that already hold entries would append every element a second
    // time, so non-empty lists are rejected with IllegalArgumentException.
    checkDontHaveElementOrder(contract);
  }

  /**
   * The three passes share the same lists, so swapping their order changes where texts, resources
   * and types sit relative to each other in each section.
   */
  private void processDefinition() {
    // initializes elementOrder based on sections
    EvalUtils.safeNullMap(contract.texts).forEach((uuid, text) -> addElement(contract, text.section, text.getJsonReference()));
    EvalUtils.safeNullMap(contract.resources).forEach((path, resource) -> addElement(contract, resource.section, resource.getJsonReference()));
    EvalUtils.safeNullMap(contract.types).forEach((name, type) -> addElement(contract, type.section, type.getJsonReference()));
  }

  /**
   * sectionJsonReference is the element's section attribute; null means the element belongs to no
   * section and goes to the contract-level list.
   */
  private void addElement(Contract contract, String sectionJsonReference, String jsonReference) {
    if (sectionJsonReference == null) {
      contract.unsortedElementOrder.add(jsonReference);
    } else {
      // The reference is resolved against the whole definition; an unresolvable one aborts the
      // fill with IllegalArgumentException naming it, and a target that is not a Section fails the
      // cast.
      Section section = (Section) Rwadef4JsonReferences.resolve(definition, JsonReference.parse(sectionJsonReference)).orElseThrow(() -> new IllegalArgumentException(String.format("Section %s can't be found", sectionJsonReference)));
      section.elementOrder.add(jsonReference);
    }
  }

  private static void checkDontHaveElementOrder(Contract contract) {
    if (!EvalUtils.safeNullList(contract.unsortedElementOrder).isEmpty()) {
      throw new IllegalArgumentException("#/contract/unsortedElementOrder is not empty");
    }
    // Sections are checked as well as the contract list, because elements are added to both.
    EvalUtils.safeNullMap(contract.sections).forEach((name, section) -> {
      if (!EvalUtils.safeNullList(section.elementOrder).isEmpty()) {
        throw new IllegalArgumentException(section.getJsonReference() + "is not empty");
      }
    });
  }
}

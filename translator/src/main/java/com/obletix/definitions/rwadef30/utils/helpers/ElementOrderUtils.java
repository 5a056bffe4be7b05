package com.obletix.definitions.rwadef30.utils.helpers;

import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementOrderUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(ElementOrderUtils.class);

  private static final String UNSORTED_SECTION_NAME = "unsorted";

  /**
   * Get elementOrder of the section of the element
   * If the section of the element doesn't exist:
   *   - unset the section
   *   - return the unsortedElementOrder
   * @param element the element to find the section's elementOrder
   * @param contract the contract
   * @return the elementOrder
   */
  public static List<String> getSectionElementOrderAndRemoveSectionIfDoesntExist(
    HasSection element,
    Contract contract
  ) {
    // The returned list belongs to the contract, so a caller that edits it changes the contract.
    if (element.section() == null) {
      return contract.unsortedElementOrder;
    } else {
      Section section = contract.sections.get(element.section());
      if (section != null) {
        return section.elementOrder;
      }
      // The unknown name is logged before the element's section is set to null. After that, later
      // lookups for this element go to the unsorted list.
      LOGGER.error("Section '{}' is unknown. It has been removed.", getSectionName(element.section()));
      element.section(null);
      return contract.unsortedElementOrder;
    }
  }

  /**
   * Get section name and translate null value to {@literal unsorted}.
   */
  public static String getSectionName(String section) {
    return MoreObjects.firstNonNull(section, UNSORTED_SECTION_NAME);
  }

}

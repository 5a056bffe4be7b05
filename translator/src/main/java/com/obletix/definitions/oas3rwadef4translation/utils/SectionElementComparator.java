package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.SectionElement;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Orders texts, types and resources as the definition lists them: first the unsorted element
 * order, then each section's element order, in the order of the sections. Elements listed nowhere
 * come last, in their own order.
 */
public class SectionElementComparator {

    private SectionElementComparator() {
    }

    public static <T extends SectionElement> Comparator<T> forDefinition(Definition definition) {
        Map<String, Integer> positions = new HashMap<>();
        Stream.concat(Stream.of(definition.contract.unsortedElementOrder),
                      definition.contract.sections.values().stream().map(section -> section.elementOrder))
                .flatMap(List::stream)
                .forEach(jsonReference -> positions.putIfAbsent(jsonReference, positions.size()));
        // Unlisted elements all get MAX_VALUE and tie, so only a stable sort keeps them in their
        // own order.
        return Comparator.comparingInt(element -> positions.getOrDefault(element.getJsonReference(), Integer.MAX_VALUE));
    }
}

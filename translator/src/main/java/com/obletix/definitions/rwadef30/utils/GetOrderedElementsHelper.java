/*
 * Builds insertion-ordered maps of a definition's resources, texts and types, ordered by where
 * their references appear in the element orders. Each method puts the contract's
 * unsortedElementOrder before the element orders of all sections and keeps the references of one
 * kind. It turns those references into names and drops names missing from the matching contract
 * map, logging an error for each. The remaining name-to-element pairs are collected into a
 * LinkedHashMap.
 */
package com.obletix.definitions.rwadef30.utils;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.Text;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOrderedElementsHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetOrderedElementsHelper.class);

	/**
	 * Filtering with isResource before mapping keeps getResourcePathFromJsonReference from
	 * throwing on references of other kinds. A resource whose path is not produced by any
	 * element-order entry is left out of the result.
	 */
	public static Map<String, Resource> getOrderedResourceMap(Definition definition) {
		return Stream.of(definition.contract.unsortedElementOrder, getAllSectionElementOrder(definition.contract.sections))
				.flatMap(Collection::stream)
				.filter(Rwadef3ReferenceHelper::isResource)
				.map(Rwadef3ReferenceHelper::getResourcePathFromJsonReference)
				.filter(resourcePath -> {
					if (definition.contract.resources.containsKey(resourcePath)) {
						return true;
					} else {
						LOGGER.error("Resource present in elementOrder but not in resources: {}", resourcePath);
						return false;
					}
				})
				.map(resourcePath -> new AbstractMap.SimpleEntry<>(resourcePath, definition.contract.resources.get(resourcePath)))
				.collect(StreamUtils.toLinkedHashMap());
	}

	/**
	 * Same pipeline for texts, keyed by text name.
	 */
	public static Map<String, Text> getOrderedTextsMap(Definition definition) {
		return Stream.of(definition.contract.unsortedElementOrder, getAllSectionElementOrder(definition.contract.sections))
				.flatMap(Collection::stream)
				.filter(Rwadef3ReferenceHelper::isText)
				.map(Rwadef3ReferenceHelper::getTextNameFromJsonReference)
				.filter(textName -> {
					if (definition.contract.texts.containsKey(textName)) {
						return true;
					} else {
						LOGGER.error("Text present in elementOrder but not in texts: {}", textName);
						return false;
					}
				})
				.map(textName -> new AbstractMap.SimpleEntry<>(textName, definition.contract.texts.get(textName)))
				.collect(StreamUtils.toLinkedHashMap());
	}

	/**
	 * Same pipeline for types; the entry is typed explicitly as DataType<?> so the collector
	 * yields Map<String, DataType<?>>.
	 */
	public static Map<String, DataType<?>> getOrderedTypesMap(Definition definition) {
		return Stream.of(definition.contract.unsortedElementOrder, getAllSectionElementOrder(definition.contract.sections))
				.flatMap(Collection::stream)
				.filter(Rwadef3ReferenceHelper::isReferenceType)
				.map(Rwadef3ReferenceHelper::getTypeNameFromJsonReference)
				.filter(typeName -> {
					if (definition.contract.types.containsKey(typeName)) {
						return true;
					} else {
						LOGGER.error("Type present in elementOrder but not in types: {}", typeName);
						return false;
					}
				})
				.map(typeName -> new AbstractMap.SimpleEntry<String, DataType<?>>(typeName, definition.contract.types.get(typeName)))
				.collect(StreamUtils.toLinkedHashMap());
	}

	/**
	 * Flattens section element orders in the sections map's iteration order, so the order of
	 * sections in the result depends on the map type the contract uses.
	 */
	private static List<String> getAllSectionElementOrder(Map<String, Section> sections) {
		return sections.entrySet().stream().flatMap(section -> section.getValue().elementOrder.stream()).collect(Collectors.toList());
	}
}

package com.obletix.definitions.rwadef4.helper;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.BodiesUuidMap;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.utilitary.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Walks the element tree of a definition: the elements held by the serialized fields of each
 * element, and the entries of its UUID maps.
 */
public class Rwadef4Helpers {

	/**
	 * Called for each element found, with the element (or UUID map) that holds it and, for a map
	 * entry, its key (null otherwise).
	 */
	@FunctionalInterface
	public interface ChildVisitor {
		void visit(Object holder, UUID key, Object child);
	}

	private Rwadef4Helpers() {
	}

	/**
	 * Visits every element under the root, parents before their children, each once.
	 */
	public static void forEachElement(Object root, ChildVisitor visitor) {
		// Identity, not equals: distinct elements that are equal are each visited. One object
		// reached twice, or through a cycle, is visited once.
		visitChildren(root, visitor, Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	private static void visitChildren(Object holder, ChildVisitor visitor, Set<Object> visited) {
		if (holder == null || !visited.add(holder)) {
			return;
		}
		if (holder instanceof UuidMap) {
			// The entries are copied so a visitor may replace them.
			new ArrayList<>(((UuidMap<?>) holder).entrySet()).forEach(entry -> {
				// Null values are neither visited nor walked.
				if (entry.getValue() != null) {
					visitor.visit(holder, entry.getKey(), entry.getValue());
					// The visitor sees an element before anything under it, so a parent is handled
					// before its children.
					visitChildren(entry.getValue(), visitor, visited);
				}
			});
			return;
		}
		for (Field field : ReflectionUtils.getAllDeclaredFields(holder.getClass())) {
			// Parent links and other bookkeeping are ignored by Jackson; only the serialized state
			// holds children.
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(JsonIgnore.class)) {
				continue;
			}
			Optional<Object> value = ReflectionUtils.getFieldSafely(holder, field);
			// Only a value that is a DefinitionElementChild is visited and walked; for a field,
			// the key passed is null.
			if (value.isPresent() && (value.get() instanceof DefinitionElementChild)) {
				visitor.visit(holder, null, value.get());
				visitChildren(value.get(), visitor, visited);
			}
		}
	}

	/**
	 * References to parameter and header components take their name, description and required
	 * flag from the component, so what they state of their own is dropped.
	 */
	public static void recursiveRemoveOverridesInReferences(Definition definition) {
		forEachElement(definition, (holder, key, child) -> {
			// Other references keep their name, description and required flag.
			if (child instanceof ReferenceDataType && Rwadef4ReferenceHelper.isComponentReference(((ReferenceDataType) child).type)) {
				((ReferenceDataType) child).name(null).description(null).required(null);
			}
		});
	}

	/**
	 * Sets each element's parent (and, in a UUID map, its key as path fragment), as reading does
	 * not.
	 */
	public static void recursiveSetParent(Definition definition) {
		forEachElement(definition, (holder, key, child) -> {
			// Only a DefinitionElement holder becomes the parent. A map key, when there is one,
			// gives the UUID's standard text as the technical fragment.
			if (child instanceof DefinitionElementChild && holder instanceof DefinitionElement) {
				DefinitionElementChild element = (DefinitionElementChild) child;
				element.setParent((DefinitionElement) holder);
				if (key != null) {
					element.setTechnicalPathFragment(key.toString());
				}
			}
		});
	}

	/**
	 * Marks the data types that stand where no name is given: array items and bodies.
	 */
	public static void recursiveMarkStuffWithNoNameIfNeeded(Definition definition) {
		forEachElement(definition, (holder, key, child) -> {
			// An array with no items is left as it is.
			if (child instanceof ArrayDataType && ((ArrayDataType) child).items != null) {
				((ArrayDataType) child).items.setDataTypeWithNoName(DataType.DataTypeWithNoName.ITEMS);
			}
			if (holder instanceof BodiesUuidMap && child instanceof DataType) {
				((DataType<?>) child).setDataTypeWithNoName(DataType.DataTypeWithNoName.BODIES);
			}
		});
	}

	/**
	 * The published base URLs of the contract, in their order, in a list the caller may change.
	 */
	public static List<BaseUrl> getPublishedBaseUrls(Definition definition) {
		// The contract and its baseUrls must not be null. Null entries, and those whose
		// isPublished is false or null, are dropped; order follows the map's iteration.
		return definition.contract.baseUrls.values().stream()
				.filter(Objects::nonNull)
				.filter(baseUrl -> Boolean.TRUE.equals(baseUrl.isPublished))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public static Optional<BaseUrl> getFirstPublishedBaseUrl(Definition definition) {
		// Empty when no base URL is published.
		return getPublishedBaseUrls(definition).stream().findFirst();
	}
}

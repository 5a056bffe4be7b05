package com.obletix.definitions.rwadef4.technical;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.ReflectionUtils;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Optional;

/**
 * An element that hangs from a parent element. The parent link is not serialized: it is set when
 * the element is attached (a {@link UuidMap} sets it on put) and, after parsing, by
 * {@code Rwadef4Helpers.recursiveSetParent}.
 */
public interface DefinitionElementChild extends DefinitionElement {

	@JsonIgnore
	void setParent(DefinitionElement parent);

	@JsonIgnore
	DefinitionElement getParent();

	/**
	 * The label of this element in its functional path; empty when the element adds no step.
	 */
	@JsonIgnore
	Optional<String> getFunctionalPathFragment();

	/**
	 * The step of this element in its technical path: the key under which its parent map holds it,
	 * or else the name of the parent's field that holds it. Elements kept in maps store their key
	 * and override this.
	 */
	@JsonIgnore
	default String getTechnicalPathFragment() {
		DefinitionElement parent = getParent();
		if (parent == null) {
			return null;
		}
		// Compared by identity, so that an equal but distinct value elsewhere in the map is not
		// taken for this one.
		if (parent instanceof Map) {
			return ((Map<?, ?>) parent).entrySet().stream()
					.filter(entry -> entry.getValue() == this)
					.map(entry -> String.valueOf(entry.getKey()))
					.findFirst()
					.orElse(null);
		}
		// Otherwise the first instance field of the parent that holds this very object names the
		// step; static fields are skipped.
		return ReflectionUtils.getAllDeclaredFields(parent.getClass()).stream()
				.filter(field -> !Modifier.isStatic(field.getModifiers()))
				.filter(field -> ReflectionUtils.getFieldSafely(parent, field).filter(value -> value == this).isPresent())
				.map(java.lang.reflect.Field::getName)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Only elements kept in a {@link UuidMap} keep a fragment of their own (their UUID key); the
	 * others take it from the field that holds them.
	 */
	@JsonIgnore
	default void setTechnicalPathFragment(String technicalPathFragment) {
		// UuidMap.put calls this, so every type put into a UuidMap must override it.
		throw new IllegalStateException(getClass().getSimpleName() + " takes its path fragment from the field that holds it");
	}

	@Override
	@JsonIgnore
	default ElementPath getElementPath() {
		DefinitionElement parent = getParent();
		// With no parent the element counts as the root, whose path is empty.
		ElementPath parentPath = parent == null ? new ElementPath() : parent.getElementPath();
		String fragment = getTechnicalPathFragment();
		// A null fragment adds no step, so an element that cannot be placed shares its parent's
		// path.
		return fragment == null ? parentPath : parentPath.resolve(fragment);
	}

	@Override
	@JsonIgnore
	default ElementPath getFunctionalPath() {
		DefinitionElement parent = getParent();
		ElementPath parentPath = parent == null ? new ElementPath() : parent.getFunctionalPath();
		// An empty fragment adds no step, as for bodies, which have no name.
		return getFunctionalPathFragment().map(parentPath::resolve).orElse(parentPath);
	}
}

package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.ReferenceElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A data type given by reference: its type is the JSON reference of a reusable type
 * ("#/contract/types/{uuid}") or of a parameter or header component ("#/components/...").
 */
public class ReferenceDataType extends DataType<Object> implements ReferenceElement {

	/**
	 * Only these three component kinds may be referenced without a name; the trailing slash keeps
	 * longer kind names from matching.
	 */
	private static final List<String> NAMED_COMPONENT_REFERENCE_PREFIXES = List.of(
			"#/components/queryParameters/",
			"#/components/headers/",
			"#/components/pathVariables/");

	/**
	 * Names of the referenced type known when the reference is made, before the type it leads to
	 * can be reached; they are not written.
	 */
	@JsonIgnore
	String referencedDataTypeName;

	@JsonIgnore
	String referencedDataTypeComponentName;

	public ReferenceDataType() {
		// No type name is passed here: the type is set afterwards through type() to the JSON
		// reference.
		super();
	}

	@Override
	public DataType<Object> newInstance() {
		return new ReferenceDataType();
	}

	@Override
	public ReferenceDataType type(String type) {
		super.type(type);
		return this;
	}

	public ReferenceDataType referencedDataTypeName(String referencedDataTypeName) {
		this.referencedDataTypeName = referencedDataTypeName;
		return this;
	}

	public ReferenceDataType referencedDataTypeComponentName(String referencedDataTypeComponentName) {
		this.referencedDataTypeComponentName = referencedDataTypeComponentName;
		return this;
	}

	@Override
	@JsonIgnore
	public String getReferencedElementJsonReference() {
		// The type field doubles as the JSON reference, e.g. "#/contract/types/{uuid}".
		return type;
	}

	/**
	 * A reference to a query parameter, header or path variable component takes its name from the
	 * component, so it may have none of its own.
	 */
	public static boolean isQueryParametersOrHeadersOrPathVariablesReferenceWithoutName(DataType<?> dataType) {
		return dataType instanceof ReferenceDataType
				&& dataType.name == null
				&& dataType.type != null
				&& NAMED_COMPONENT_REFERENCE_PREFIXES.stream().anyMatch(dataType.type::startsWith);
	}

	/**
	 * The own name, else the name of the data type the reference leads to, else the name known
	 * when the reference was made (null when none is known).
	 */
	@Override
	@JsonIgnore
	public String getNameOrReferenceTargetName() {
		if (name != null) {
			return name;
		}
		// Without a reachable Definition, or when the chain is circular, the reference is not
		// followed and the name known at creation is used.
		return findDefinition()
				.flatMap(definition -> ReferenceResolver.resolveRwadef4Reference(definition, this))
				.filter(chain -> !chain.isCircular)
				.map(ReferenceChain::getTarget)
				.map(DataType::getNameOrReferenceTargetName)
				.orElse(referencedDataTypeName);
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// A nameless reference is labelled after its target, or else by the reference itself.
		if (isNamed() && componentName == null && name == null) {
			// Tried in order: the target's name, then the component name known at creation, then
			// the raw reference itself.
			return EvalUtils.firstNonNull(getNameOrReferenceTargetName(), referencedDataTypeComponentName, type);
		}
		return super.getFunctionalPathFragment();
	}

	private Optional<Definition> findDefinition() {
		DefinitionElement element = this;
		// Climbs parents up to the root; the root is used only when it is a Definition.
		while (element instanceof DefinitionElementChild && ((DefinitionElementChild) element).getParent() != null) {
			element = ((DefinitionElementChild) element).getParent();
		}
		// An element with no parent finds only itself, which gives empty rather than a Definition.
		return Objects.equals(element, this) || !(element instanceof Definition) ? Optional.empty() : Optional.of((Definition) element);
	}
}

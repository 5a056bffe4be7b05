/*
 * Abstract base for all definition data types. It holds the common schema attributes (name, type
 * tag, default, enumeration, description, restrictions, required flag, media types, examples) and
 * fills the element-tree interfaces with a parent link and path fragments. Subclass constructors
 * pass their type tag, and the is* predicates test that string. Several values are normalized so
 * defaults are not stored: required false becomes null, restrictions NONE is kept internally but
 * written as null, and null media types become an empty list. The unnamed kinds ITEMS and BODIES
 * replace the name-based path fragments.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.deserializer.ExampleDeserializer;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Fixes the order in which properties are written for this class and every subclass, including
 * subclass fields such as allOf, properties and items.
 */
@JsonPropertyOrder({
    "name",
	"componentName",
    "type",
    "format",
    "description",
    "section",
    "restrictions",
    "required",
    "defaultValue",
    "enumeration",
    "minimum",
    "maximum",
	"allOf",
	"anyOf",
	"oneOf",
    "properties",
    "additionalProperties",
    "items",
    "uniqueItems",
	"minItems",
	"maxItems",
	"minLength",
	"maxLength",
	"pattern",
    "fileTypes",
    "examples"
})
public abstract class DataType<T> implements DefinitionElementChild, SectionElement, DefinitionElement, NamedElement, ComponentElement, Cloneable {

	// Set through setParent, for example by ArrayDataType.items for its element, and kept out of
	// JSON.
	@JsonIgnore
	protected DefinitionElement parent;

	// Returned as the technical path fragment unless the type is the ITEMS kind.
	@JsonIgnore
	protected String fragment;

	@JsonIgnore
	public static final String ENUM_ATTRIBUTE_PATH_FRAGMENT = "Enum";
	
	@JsonIgnore
	public static final String DEFAULT_ATTRIBUTE_PATH_FRAGMENT = "Default";

	// Null means a named element; it decides isNamed and both path fragments, and it is kept out
	// of JSON.
	@JsonIgnore
	DataTypeWithNoName dataTypeWithNoName;

	
	public String name;

	public String componentName;

	public String type;
	
	@JsonProperty("default")
	public T defaultValue;

	@JsonProperty("enum")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<T> enumeration;
	
	public String section;

	public String description;

	// Never null when set through restrictions(), which maps null to NONE.
	public Restrictions restrictions = Restrictions.NONE;

	@JsonProperty
	public Boolean required;
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> mediaTypes = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = ExampleDeserializer.class)
	public UuidMap<ExampleOrReference> examples = new UuidMap<>(this, "examples", "Example");
	
	// ITEMS carries the keys "items" and "Items". BODIES carries none, so its functional fragment
	// is empty and its technical fragment falls back to the stored fragment.
	public enum DataTypeWithNoName {
		ITEMS("items", "Items"), BODIES(null, null);

		String technicalKey;
		String functionalKey;

		DataTypeWithNoName(String technicalKey, String functionalKey) {
			this.technicalKey = technicalKey;
			this.functionalKey = functionalKey;
		}

		private Optional<String> getFunctionalKey() {
			return Optional.ofNullable(functionalKey);
		}

		private String getTechnicalKey() {
			return technicalKey;
		}
	}
	
	// Leaves type null until type() or a subclass constructor sets it.
	DataType() {
		this(null);
	}

	DataType(String type) {
		this.type = type;
	}

	// Each shown subclass returns a new, empty instance of its own class.
	public abstract DataType<T> newInstance();
	
	@JsonIgnore
	public boolean isReference() {
		return Rwadef4ReferenceHelper.isTypeReference(type);
	}
	
	@JsonIgnore
	public boolean isObject() {
		return Rwadef4Type.OBJECT.name().equals(type);
	}
	
	@JsonIgnore
	public boolean isPrimitive() {
		return Rwadef4Type.isPrimitive(type);
	}

	@JsonIgnore
	public boolean isFile() {
		return Objects.equals(type, Rwadef4Type.FILE.name());
	}

	@JsonIgnore
	public boolean isArray() {
		return Rwadef4Type.isArray(type);
	}
	
	@JsonIgnore
	public boolean isRequired() {
		// A null flag counts as not required.
		return MoreObjects.firstNonNull(required, Boolean.FALSE);
	}
	
	public DataType<?> name(String name) {
		this.name = name;
		return this;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public String getComponentName() {
		return componentName;
	}

	public DataType<?> componentName(String componentName) {
		this.componentName = componentName;
		return this;
	}

	public DataType<?> type(String type) {
		this.type = type;
		return this;
	}

	public String section() {
		return section;
	}

	public DataType<?> section(String section) {
		this.section = section;
		return this;
	}

	public String description() {
		return description;
	}


	public DataType<?> description(String description) {
		this.description = description;
		return this;
	}
	
	public String getDescription() {
		return description;
	}

	public DataType<?> required(Boolean required) {
		// False is stored as null, so required(FALSE) and required(null) both leave isRequired()
		// false.
		this.required = Boolean.FALSE.equals(required) ? null : required;
		return this;
	}
	
	@JsonSetter("mediaTypes")
	public DataType<?> mediaTypes(List<String> mediaTypes) {
		// A null list becomes a new empty list so that addMediaType can always add; a non-null
		// list is stored as given, not copied.
		this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
		return this;
	}
	
	public DataType<?> addMediaType(String mediaType) {
		this.mediaTypes.add(mediaType);
		return this;
	}
	
	public DataType<T> defaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}
	
	public DataType<T> enumeration(List<T> enumeration) {
		this.enumeration = enumeration;
		return this;
	}

	@JsonSetter("examples")
	public DataType<T> examples(Map<UUID, ExampleOrReference> examples) {
		// Clears and refills the existing map rather than replacing it, so the map built with this
		// instance as owner is kept.
		this.examples.clear();
		this.examples.putAll(examples);
		return this;
	}

	public DataType<T> attachExample(ExampleOrReference example) {
		this.examples.attachChild(example);
		return this;
	}

	@JsonGetter("restrictions")
	public Restrictions getRestrictions() {
		// NONE is written to JSON as null, and restrictions() turns null back into NONE on
		// reading.
		return restrictions == Restrictions.NONE ? null : restrictions;
	}

	@JsonSetter("restrictions")
	public DataType restrictions(Restrictions restrictions){
		this.restrictions = restrictions == null ? Restrictions.NONE : restrictions;
		return this;
	}

	@Override
	public void setParent(DefinitionElement parent) {
		this.parent = parent;
	}

	@Override
	public DefinitionElement getParent() {
		return parent;
	}

	@Override
	public void setTechnicalPathFragment(String technicalPathFragment) {
		this.fragment = technicalPathFragment;
	}

	@Override
	public String getTechnicalPathFragment() {
		// Only ITEMS overrides the stored fragment; named types and BODIES return it unchanged.
		if (dataTypeWithNoName == DataTypeWithNoName.ITEMS) {
			return dataTypeWithNoName.getTechnicalKey();
		} else {
			return fragment;
		}
	}

	@Override
	public String getSection() {
		return section;
	}

	@Override
	public void setSection(String section){
		this.section = section;
	}

	public DataType<T> setDataTypeWithNoName(DataTypeWithNoName dataTypeWithNoName) {
		this.dataTypeWithNoName = dataTypeWithNoName;
		return this;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// A named type prefers componentName over name, so name "id" with componentName "Pet"
		// gives "Pet"; if both are null, Guava's firstNonNull throws NullPointerException. Unnamed
		// kinds return their functional key, which is empty for BODIES.
		return dataTypeWithNoName == null ? Optional.of(MoreObjects.firstNonNull(componentName, name)) : dataTypeWithNoName.getFunctionalKey();
	}

	@JsonIgnore
	public boolean isNamed() {
		return Objects.isNull(dataTypeWithNoName);
	}
	
	@JsonIgnore
	public String getNameOrReferenceTargetName() {
		// Returns the plain name; nothing here resolves a reference target.
		return this.name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares every field with the original, including parent, so the lists and the
		// examples map are copied here to keep the clone's collections separate.
		DataType<T> clone = (DataType<T>) super.clone();
		clone.enumeration = enumeration == null ? null : new ArrayList<>(enumeration);
		clone.mediaTypes = mediaTypes == null ? null : new ArrayList<>(mediaTypes);	
		clone.examples = (UuidMap<ExampleOrReference>) examples.clone();
		return clone;
	}		
}

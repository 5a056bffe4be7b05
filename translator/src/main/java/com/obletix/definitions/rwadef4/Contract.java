/*
 * Holds the contract of a RWADef 4 definition. Elements addressed by identifier live in UuidMaps
 * owned by this contract. Their JSON setters clear and refill the existing map so that its owner
 * link stays, and the attach methods add one child through attachChild. Plain lists are handled
 * the other way: their setters store the given list, or a new empty one for null. NON_EMPTY omits
 * empty maps and lists, as well as a null vendorExtensions, from the written JSON.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.BaseUrlDeserializer;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * What the API offers: its base URLs, media types, reusable types, security, resources and its
 * documentation (sections and texts).
 */
@JsonPropertyOrder({"baseUrls", "mediaTypes", "sections", "unsortedElementOrder", "texts", "types", "securitySchemes", "securedBy", "resources", "vendorExtensions"})
public class Contract implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	// BaseUrlDeserializer reads each base URL value of the map.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = BaseUrlDeserializer.class)
	public UuidMap<BaseUrl> baseUrls = new UuidMap<>(this, "baseUrls", "BaseUrl");

	// Media types are a plain list, written in list order.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> mediaTypes = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Section> sections = new UuidMap<>(this, "sections", "Section");

	/**
	 * JSON references of the texts, resources and types that are in no section, in display order.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> unsortedElementOrder = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Text> texts = new UuidMap<>(this, "texts", "Text");

	// Each type value of the map is read by DataTypeDeserializer.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> types = new UuidMap<>(this, "types", "Type");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<SecurityScheme> securitySchemes = new UuidMap<>(this, "securitySchemes", "SecurityScheme");

	/**
	 * A null item stands for "no authentication".
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<SecuredBy> securedBy = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Resource> resources = new UuidMap<>(this, "resources", "Resource");

	// This field has no initial value, so it is null until set, and its setter stores its argument
	// as given, null included.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, Object> vendorExtensions;

	// Used when reading; the parent is set after parsing.
	private Contract() {
	}

	// Code in this package creates a contract that is already linked to its parent.
	Contract(DefinitionElement parent) {
		this.parent = parent;
	}

	@JsonSetter("baseUrls")
	public Contract baseUrls(Map<UUID, BaseUrl> baseUrls) {
		this.baseUrls.clear();
		this.baseUrls.putAll(baseUrls);
		return this;
	}

	public Contract attachBaseUrl(BaseUrl baseUrl) {
		this.baseUrls.attachChild(baseUrl);
		return this;
	}

	/**
	 * Tells whether a base URL with the same URL is already attached.
	 */
	public boolean hasBaseUrl(BaseUrl baseUrl) {
		// Only the url fields are compared, with Objects.equals. An attached base URL with url /v1
		// matches any other with url /v1 whatever its description or isPublished, and two null
		// urls match too. attachBaseUrl does not call this, so a caller that wants unique URLs
		// checks first.
		return baseUrls.values().stream().anyMatch(existing -> Objects.equals(existing.url, baseUrl.url));
	}

	@JsonSetter("mediaTypes")
	public Contract mediaTypes(List<String> mediaTypes) {
		this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
		return this;
	}

	@JsonSetter("sections")
	public Contract sections(Map<UUID, Section> sections) {
		// Clearing before putAll leaves exactly the entries that were read, in place of anything
		// added earlier.
		this.sections.clear();
		this.sections.putAll(sections);
		return this;
	}

	public Contract attachSection(Section section) {
		this.sections.attachChild(section);
		return this;
	}

	@JsonSetter("unsortedElementOrder")
	public Contract unsortedElementOrder(List<String> unsortedElementOrder) {
		// As with the other list setters, a null list becomes a new empty one, and a non-null list
		// is kept as the same object.
		this.unsortedElementOrder = unsortedElementOrder == null ? new ArrayList<>() : unsortedElementOrder;
		return this;
	}

	@JsonSetter("texts")
	public Contract texts(Map<UUID, Text> texts) {
		this.texts.clear();
		this.texts.putAll(texts);
		return this;
	}

	public Contract attachText(Text text) {
		this.texts.attachChild(text);
		return this;
	}

	@JsonSetter("types")
	public Contract types(Map<UUID, DataType<?>> types) {
		this.types.clear();
		this.types.putAll(types);
		return this;
	}

	@JsonSetter("securitySchemes")
	public Contract securitySchemes(Map<UUID, SecurityScheme> securitySchemes) {
		this.securitySchemes.clear();
		this.securitySchemes.putAll(securitySchemes);
		return this;
	}

	public Contract attachSecurityScheme(SecurityScheme securityScheme) {
		this.securitySchemes.attachChild(securityScheme);
		return this;
	}

	@JsonSetter("securedBy")
	public Contract securedBy(List<SecuredBy> securedBy) {
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("resources")
	public Contract resources(Map<UUID, Resource> resources) {
		this.resources.clear();
		this.resources.putAll(resources);
		return this;
	}

	// attachResource passes only the resource, so no UUID key is chosen here.
	public Contract attachResource(Resource resource) {
		this.resources.attachChild(resource);
		return this;
	}

	// Unlike the list setters, this one stores null as it is.
	public Contract vendorExtensions(Map<String, Object> vendorExtensions) {
		this.vendorExtensions = vendorExtensions;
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
	public Optional<String> getFunctionalPathFragment() {
		// The contract adds no step: its parts are named from the root, e.g. "types.Pet".
		return Optional.empty();
	}
}

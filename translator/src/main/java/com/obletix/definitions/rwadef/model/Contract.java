package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * What the API offers: its resources, the representations their payloads use, the security
 * schemes and the requirements that apply to the whole API, and the sections that arrange them.
 */
@JsonPropertyOrder({
        "name",
        "description",
        "sections",
        "securitySchemes",
        "securityRequirements",
        "representations",
        "resources"
})
public class Contract {
    public String name;
    public String description;
    // Lists and maps start empty, so callers can add without null checks. The fluent setters below
    // replace them as given and may put null back.
    public List<Section> sections = new ArrayList<>();
    // Insertion order is kept, so schemes are written and matched by getSecuritySchemes(name) in
    // contract order.
    public Map<String, SecurityScheme> securitySchemes = new LinkedHashMap<>();
    // Keyed by security scheme name; the key "_NONE" with a null value means "callable without
    // security", so null values are written too.
    @JsonInclude(content = JsonInclude.Include.ALWAYS)
    public Map<String, SecurityRequirement> securityRequirements = new LinkedHashMap<>();
    public List<Representation> representations = new ArrayList<>();
    public List<Resource> resources = new ArrayList<>();
    /**
     * Extensions ("x-..." keys) are written beside the other fields of the contract, and any field
     * the model does not know is read back into them.
     */
    private final Map<String, Object> vendorExtensions = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, SecurityScheme> getSecuritySchemes() {
        return securitySchemes;
    }

    /**
     * @return the scheme of that name and the schemes derived from it, named after it with "_" and
     * a counter (one OAuth 2.0 scheme per grant, for example "oauth", "oauth_1"), in contract
     * order.
     */
    public Map<String, SecurityScheme> getSecuritySchemes(String name) {
        // The name is quoted, so regex characters in it match literally. For "oauth", this matches
        // "oauth_1" and "oauth_12" but not "oauth2" or "oauth_a".
        final Pattern derivedName = Pattern.compile(Pattern.quote(name) + "_\\d+");
        // The result is a new map, so changes to it do not touch the contract. Source keys are
        // unique, so the merge function never runs.
        return securitySchemes.entrySet().stream()
                .filter(entry -> Objects.equals(name, entry.getKey()) || derivedName.matcher(entry.getKey()).matches())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> first, LinkedHashMap::new));
    }

    public void addSecurityScheme(String name, SecurityScheme securityScheme) {
        // A scheme already stored under the same name is replaced.
        securitySchemes.put(name, securityScheme);
    }

    public Map<String, SecurityRequirement> getSecurityRequirements() {
        return securityRequirements;
    }

    public void setSecurityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
    }

    public List<Representation> getRepresentations() {
        return representations;
    }

    /**
     * @return the first representation with that name, or null
     */
    public Representation getRepresentation(String name) {
        // Objects.equals also matches a null name to a representation that has no name.
        return representations.stream()
                .filter(representation -> Objects.equals(name, representation.getName()))
                .findFirst()
                .orElse(null);
    }

    // Without @JsonIgnore, Jackson would write this getter as a "representationNames" property.
    @JsonIgnore
    public List<String> getRepresentationNames() {
        // Names come in list order and may repeat or be null.
        return representations.stream().map(Representation::getName).collect(Collectors.toList());
    }

    public void addRepresentation(Representation representation) {
        representations.add(representation);
    }

    public List<Resource> getResources() {
        return resources;
    }

    // Each entry is written as a field of the contract itself, not under a "vendorExtensions" key.
    @JsonAnyGetter
    public Map<String, Object> getVendorExtensions() {
        return vendorExtensions;
    }

    // Every unknown key read is stored here, not only "x-" keys.
    @JsonAnySetter
    public void addVendorExtension(String name, Object value) {
        // A repeated key keeps the last value. The map itself is final and is never replaced.
        vendorExtensions.put(name, value);
    }

    public Contract name(String name) {
        this.name = name;
        return this;
    }

    public Contract description(String description) {
        this.description = description;
        return this;
    }

    public Contract sections(List<Section> sections) {
        this.sections = sections;
        return this;
    }

    public Contract securitySchemes(Map<String, SecurityScheme> securitySchemes) {
        this.securitySchemes = securitySchemes;
        return this;
    }

    public Contract securityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
        return this;
    }

    public Contract representations(List<Representation> representations) {
        this.representations = representations;
        return this;
    }

    public Contract resources(List<Resource> resources) {
        this.resources = resources;
        return this;
    }
}

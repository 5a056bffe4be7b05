package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * The location of an OpenAPI 3.0 parameter ("in"), which tells what it becomes in RWADEF 4.
 */
public enum Oas3ParameterType {
    PATH_VARIABLE("path"),
    QUERY_PARAMETER("query"),
    HEADER("header"),
    COOKIE("cookie");

    private static final String PARAMETER_COMPONENT_REFERENCE_PREFIX = "#/components/parameters/";

    /**
     * The value of "in" for this type.
     */
    public final String location;

    Oas3ParameterType(String location) {
        this.location = location;
    }

    /**
     * Whether the parameter is of this type. A parameter that is still a reference takes the
     * location of the parameter component it leads to; one that leads nowhere matches no type.
     */
    public boolean matches(OpenAPI definition, Parameter parameter) {
        // Each call starts with its own empty visited set, so separate calls never share reference
        // state.
        return getLocation(definition, parameter, new HashSet<>())
                .map(location::equals)
                .orElse(false);
    }

    public static Oas3ParameterType from(OpenAPI definition, Parameter parameter) {
        // Types are tried in declaration order and the first match wins. Each location string is
        // distinct, so at most one type matches. When "in" is unset, the message shows the
        // reference instead.
        return Arrays.stream(values())
                .filter(type -> type.matches(definition, parameter))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown location of OAS 3 parameter: "
                                                                        + (parameter.getIn() == null ? parameter.get$ref() : parameter.getIn())));
    }

    /**
     * An own "in" wins over any reference. Only references under the parameter components are
     * followed: "#/components/parameters/limit" looks up the component "limit". A missing
     * components object or entry gives no location.
     */
    private static Optional<String> getLocation(OpenAPI definition, Parameter parameter, Set<String> visitedReferences) {
        if (parameter.getIn() != null) {
            return Optional.of(parameter.getIn());
        }
        String reference = parameter.get$ref();
        // A reference seen twice is a loop, which leads to no location.
        if (reference == null || !reference.startsWith(PARAMETER_COMPONENT_REFERENCE_PREFIX) || !visitedReferences.add(reference)) {
            return Optional.empty();
        }
        return Optional.ofNullable(definition.getComponents())
                .map(Components::getParameters)
                .map(parameters -> parameters.get(reference.substring(PARAMETER_COMPONENT_REFERENCE_PREFIX.length())))
                .flatMap(target -> getLocation(definition, target, visitedReferences));
    }
}

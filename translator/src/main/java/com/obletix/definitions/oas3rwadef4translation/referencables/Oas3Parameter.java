/*
 * Wraps an OpenAPI Parameter, records its Oas3ParameterType computed once from the definition at
 * construction, and keeps an optional component name. Accessors delegate to the parameter, and
 * getFunctionalPath builds an element path from the parent path, a plural token for the type and
 * the functional name.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Oas3Parameter extends Oas3ReferencableElement<Parameter> {
    public static final String JSON_REFERENCE_FRAGMENT_PARAMETERS = "parameters";

    /**
     * Computed in the constructor from both the definition and the parameter, so the definition is
     * needed when wrapping.
     */
    private final Oas3ParameterType type;
    private final String componentName;

    private Oas3Parameter(OpenAPI definition, Parameter parameter, @Nullable String componentName) {
        super(parameter);
        this.type = Oas3ParameterType.from(definition, parameter);
        this.componentName = componentName;
    }

    @Override
    public String get$ref() {
        return element.get$ref();
    }

    @Override
    public Map<String, Object> getExtensions() {
        return element.getExtensions();
    }

    @Override
    public Schema getSchema() {
        return element.getSchema();
    }

    @Override
    public String getName() {
        return element.getName();
    }


    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public String getDescription() {
        return element.getDescription();
    }

    @Override
    public Boolean getRequired() {
        return element.getRequired();
    }

    @Override
    public Map<String, Example> getExamples() {
        return element.getExamples();
    }

    @Override
    public Object getExample() {
        return element.getExample();
    }

    public Oas3ParameterType getType() {
        return type;
    }

    /**
     * Resolves the type token and then the functional name onto the parent; for example a query
     * parameter named limit with no component name under parent P gives P resolved with
     * "queryParameters" and then "limit". A component name, when set, replaces the parameter name
     * in the last step.
     */
    public ElementPath getFunctionalPath(ElementPath parentFunctionalPath) {
        return parentFunctionalPath
                .resolve(getTypeFunctionalPathToken())
                .resolve(getFunctionalName());
    }

    private String getTypeFunctionalPathToken() {
        switch (getType()) {
            case PATH_VARIABLE:
                return "pathVariables";
            case COOKIE:
                return "cookies";
            case QUERY_PARAMETER:
                return "queryParameters";
            case HEADER:
                return "headers";
            default:
                // Any type other than the four listed makes functional path building fail with
                // this exception.
                throw new IllegalArgumentException("Unexpected OAS 3 parameter type: " + getType());
        }
    }

    /**
     * Inline parameter: the functional name falls back to the parameter's own name.
     */
    public static Oas3Parameter wrap(OpenAPI definition, Parameter parameter) {
        return new Oas3Parameter(definition, parameter, null);
    }

    /**
     * Unlike Oas3Header, the parameter's own name is kept and the component name is stored
     * separately; getFunctionalName prefers the component name.
     */
    public static Oas3Parameter wrapComponent(OpenAPI definition, String componentName, Parameter parameter) {
        return new Oas3Parameter(definition, parameter, componentName);
    }
}

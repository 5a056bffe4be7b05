/*
 * Builds the names and placeholder expressions that refer to environment variables in generated
 * tester requests, and builds a request Uri whose host is the base URL placeholder. Security
 * variable names are assembled from cleaned, capitalized parts, and generateTesterExpression then
 * wraps a name as a placeholder.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation.utils;

import com.obletix.definitions.apitesterformat6.Uri;
import com.obletix.definitions.apitesterformat6.UriQuery;
import com.obletix.definitions.apitesterformat6.UriQueryParam;
import com.obletix.definitions.rwadef4.Resource;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EnvironmentUtils {

    public static final String BASE_URL_VARIABLE_NAME = "BaseUrl";

    public static final String SECURITY_VARIABLE_HEADER_TYPE_NAME = "Header";

    public static final String SECURITY_VARIABLE_QUERY_PARAMETER_TYPE_NAME = "Query";

    private static final String WHITE_CHARS = "\\s+";

    private static final String OTHER_RESERVED_CHARS = "\\\\${}";

    private EnvironmentUtils() {
    }

    /**
     * Each part is cleaned, has its first letter capitalized and is appended; for example "api
     * key", "header", "X-Token" gives "ApikeyHeaderX-Token". A null part throws
     * NullPointerException.
     */
    public static String generateSecurityVariableName(String securitySchemeName, String type, String name) {

        securitySchemeName = transformString(securitySchemeName);
        type = transformString(type);
        name = transformString(name);

        return StringUtils.capitalize(securitySchemeName) + StringUtils.capitalize(type) + StringUtils.capitalize(name);
    }

    /**
     * Wraps the name in quotes inside ${...}, so "BaseUrl" becomes ${"BaseUrl"}; the name is
     * inserted without escaping.
     */
    public static String generateTesterExpression(String variableName) {
        return "${\"" + variableName + "\"}";
    }

    public static String getBaseUrlTesterExpression() {
        return generateTesterExpression(BASE_URL_VARIABLE_NAME);
    }

    public static Uri buildEnvironmentUri(Resource resource, List<UriQueryParam> operationQueryParamsWithSecuritySchemesParams) {

        Uri uri = new Uri()
                .setHost(EnvironmentUtils.getBaseUrlTesterExpression())
                .setPath(resource.path);

        // A query is attached only when there are parameters, and its items are joined with '&'.
        if (!operationQueryParamsWithSecuritySchemesParams.isEmpty()) {
            uri.setQuery(new UriQuery().setItems(operationQueryParamsWithSecuritySchemesParams).setDelimiter('&'));
        }

        return uri;
    }


    /**
     * These parameters need to be transformed so that we can put them in a tester expression, which is also put in a json field
     * We want to remove whitespaces and other char that might interfere with expressions or json.
     */
    private static String transformString(String inputString) {
        // The character class matches whitespace, '+', backslash, '$', '{' and '}'. Quotes are
        // escaped only after this removal, so the backslashes added by escaping are kept.
        return inputString.replaceAll("["+WHITE_CHARS + OTHER_RESERVED_CHARS+"]", "").replace("\"", "\\\"");
    }
}

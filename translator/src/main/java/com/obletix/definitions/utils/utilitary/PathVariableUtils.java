/*
 * Collects the names inside curly braces of a path template, in order of appearance; null or empty
 * input gives an empty mutable list.
 */
package com.obletix.definitions.utils.utilitary;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathVariableUtils {
    /**
     * The lazy match stops at the first closing brace: "/a/{id}/{x}" gives id and x, and "{a{b}}"
     * gives "a{b".
     */
    private static final Pattern PATH_VARIABLE_PATTERN = Pattern.compile("\\{(.*?)}"); // e.g. "{id}"

    public static List<String> getPathVariableNamesFromPath(String path) {
        List<String> pathVariableNames = new ArrayList<>();
        if (EvalUtils.isNullOrEmpty(path)) {
            return pathVariableNames;
        }

        Matcher m = PATH_VARIABLE_PATTERN.matcher(path);

        while (m.find()) {
            String pathVariableName = m.group(1);
            pathVariableNames.add(pathVariableName);
        }

        return pathVariableNames;
    }
}

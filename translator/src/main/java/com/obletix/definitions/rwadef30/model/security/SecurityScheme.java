/*
 * Describes one security scheme through its kind, description, the headers and query parameters it
 * uses, and its settings, each set by a fluent setter that returns the same object. Jackson writes
 * the fields in the listed order and omits null or empty ones. The nested SchemeType enum ties
 * each kind to its lowerCamelCase text, which is used both when writing and when reading the type.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a security scheme of the API.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"type", "description", "describedBy", "settings"})
public class SecurityScheme {

    public SchemeType type;
    public String description;
    public SecuritySchemeDescribedBy describedBy;
    public SecuritySchemeSettings settings;

    public SecurityScheme type(SchemeType type) {
        this.type = type;
        return this;
    }

    public SecurityScheme description(String description) {
        this.description = description;
        return this;
    }

    public SecurityScheme describedBy(SecuritySchemeDescribedBy describedBy) {
        this.describedBy = describedBy;
        return this;
    }

    public SecurityScheme settings(SecuritySchemeSettings settings) {
        this.settings = settings;
        return this;
    }

    public enum SchemeType {
        /**
         * Each constant sets its text in an instance initializer, which runs as the constant is
         * built, so every value is filled before the static map below is populated.
         */
        BASIC {{
            value("basic");
        }},
        DIGEST {{
            value("digest");
        }},
        OAUTH1 {{
            value("oauth1");
        }},
        OAUTH2 {{
            value("oauth2");
        }},
        PASS_THROUGH {{
            value("passThrough");
        }},
        CUSTOM {{
            value("custom");
        }};

        public String value;
        private static final Map<String, SchemeType> TYPES;

        static {
            // Built once after all constants exist and keyed by exact text, so "passThrough" maps
            // to PASS_THROUGH.
            TYPES = new HashMap<>();
            for (SchemeType grant : values()) {
                TYPES.put(grant.value, grant);
            }
        }

        public SchemeType value(String value) {
            this.value = value;
            return this;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static SchemeType fromValue(String lowerCamelCasedName) {
            // An unknown or differently cased name, such as "PassThrough", finds no entry and
            // yields null rather than an exception.
            return TYPES.get(lowerCamelCasedName);
        }
    }
}

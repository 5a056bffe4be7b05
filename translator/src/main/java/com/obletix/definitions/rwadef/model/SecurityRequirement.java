package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

public class SecurityRequirement {

    /**
     * Left out of the JSON when empty, so a no-security requirement serializes with no "scopes"
     * key.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public final Set<String> scopes;

    /**
     * @return An empty condition, meaning "no security"
     */
    public static SecurityRequirement empty() {
        return new SecurityRequirement(null);
    }

    /**
     * @param scopes A list of scopes that must be present in the OAuth2 token
     * @return The requirements for a call to be secure
     */
    public static SecurityRequirement forOAuth2(Set<String> scopes) {
        return new SecurityRequirement(scopes);
    }


    /**
     * A null or missing "scopes" becomes an empty immutable set. The input is copied, so later
     * changes to the caller's set are not seen here, and callers can never modify this set.
     */
    @JsonCreator
    public SecurityRequirement(@JsonProperty("scopes") Set<String> scopes) {
        this.scopes = ImmutableSet.copyOf(MoreObjects.firstNonNull(scopes, ImmutableSet.of()));
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof SecurityRequirement)) {
            return false;
        }

        final SecurityRequirement otherSecuritySettings = (SecurityRequirement) other;

        // Equality depends only on the scope set, so empty() equals any requirement built with
        // null or with an empty set.
        return Objects.equals(this.scopes, otherSecuritySettings.scopes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scopes);
    }
}

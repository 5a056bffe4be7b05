package com.obletix.definitions.openapi30.deserializer.overrides;

import com.obletix.definitions.openapi30.deserializer.OpenApi30References;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIResolver;
import io.swagger.v3.parser.core.models.AuthorizationValue;

import java.nio.file.Path;
import java.util.List;

/**
 * The library's {@link OpenAPIResolver}, given {@link Settings} that also carry the security
 * settings. The resolver itself does not read them: {@link SecureExternalReferenceResolutionAspect}
 * takes them from the OpenApi30Mapper.parseJsonNode call and hands them to {@link TalendRefUtils},
 * which reads the external references in place of the library.
 */
public class TalendOpenAPIResolver extends OpenAPIResolver {

    /**
     * The model is kept so its references can be noted before super.resolve() replaces them.
     */
    private final OpenAPI openApi;

    public TalendOpenAPIResolver(OpenAPI openApi, List<AuthorizationValue> auths, String parentFileLocation, Settings settings) {
        super(openApi, auths, parentFileLocation, settings);
        this.openApi = openApi;
    }

    /**
     * The library's resolution, which replaces path item, parameter and response references by
     * the elements they lead to; each reference is saved on that element (see
     * {@link OpenApi30References}).
     */
    @Override
    public OpenAPI resolve() {
        // This must run before super.resolve(), because afterwards the elements no longer hold the
        // references to note.
        Runnable saveReferences = OpenApi30References.prepareReferenceSaving(openApi, getCache());
        OpenAPI resolvedOpenApi = super.resolve();
        // This runs after resolution, so each reference is read as the resolver left it and the
        // cache holds the targets to load.
        saveReferences.run();
        return resolvedOpenApi;
    }

    /**
     * The library settings plus a directory-traversal boundary for file references and whether
     * URL references may point to a local address. Left unset, as in the insecure mode, there is
     * no boundary and local URLs are allowed, as in the library.
     */
    public static class Settings extends OpenAPIResolver.Settings {

        private Path directoryTraversalBoundaryPath;

        private boolean allowLocalUrl = true;

        /**
         * Same as the library's, returning these settings so the security ones can be chained.
         */
        @Override
        public Settings addParametersToEachOperation(final boolean addParametersToEachOperation) {
            // The override only narrows the return type. Without it, chaining after this call
            // would lose access to the security setters.
            super.addParametersToEachOperation(addParametersToEachOperation);
            return this;
        }

        /**
         * The folder that file references must not leave; null when there is none.
         */
        public Path directoryTraversalBoundaryPath() {
            return directoryTraversalBoundaryPath;
        }

        public Settings addDirectoryTraversalBoundaryPath(final Path directoryTraversalBoundaryPath) {
            this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
            return this;
        }

        /**
         * If false, URL references to a local or private network address are refused.
         */
        public boolean allowLocalUrl() {
            return allowLocalUrl;
        }

        public Settings allowLocalUrl(final boolean allowLocalUrl) {
            this.allowLocalUrl = allowLocalUrl;
            return this;
        }
    }
}

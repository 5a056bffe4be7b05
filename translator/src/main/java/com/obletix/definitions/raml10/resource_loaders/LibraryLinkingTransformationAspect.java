/*
 * Replaces LibraryLinkingTransformation.transform with around advice that never proceeds, so it
 * loads each linked RAML 1.0 library itself. It reads the transformation's private builder and
 * resourceLoader fields by reflection and fetches the library relative to the file containing the
 * link. It builds the library as a Library fragment, running all phases, and attaches the result
 * to the link node. Unresolved or unreadable libraries are returned as IncludeErrorNode values
 * rather than thrown.
 */
package com.obletix.definitions.raml10.resource_loaders;

import com.obletix.definitions.utils.utilitary.ReflectionUtils;

import java.io.IOException;
import java.io.InputStream;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.raml.v2.api.loader.ResourceLoader;
import org.raml.v2.api.model.v10.RamlFragment;
import org.raml.v2.internal.impl.RamlBuilder;
import org.raml.v2.internal.impl.v10.Raml10Builder;
import org.raml.v2.internal.impl.v10.nodes.LibraryLinkNode;
import org.raml.v2.internal.impl.v10.phase.LibraryLinkingTransformation;
import org.raml.v2.internal.utils.ResourcePathUtils;
import org.raml.v2.internal.utils.StreamUtils;
import org.raml.yagi.framework.nodes.IncludeErrorNode;
import org.raml.yagi.framework.nodes.Node;

@Aspect
public class LibraryLinkingTransformationAspect
{
    @Pointcut("execution(public * org.raml.v2.internal.impl.v10.phase.LibraryLinkingTransformation.transform(..))")
    public void libraryLinkingTransformationTransformPointCut()
    {

    }

    @Around("libraryLinkingTransformationTransformPointCut()")
    public Node transform(ProceedingJoinPoint pjp)
    {
        LibraryLinkingTransformation libraryLinkingTransformation = ((LibraryLinkingTransformation) pjp.getTarget());
        Raml10Builder builder = (Raml10Builder) ReflectionUtils.getFieldByNameSafely(libraryLinkingTransformation, "builder");
        // The plain fetchResource is used here, unlike in the include aspect, so no URI callback
        // is passed to the loader.
        ResourceLoader resourceLoader = (ResourceLoader) ReflectionUtils.getFieldByNameSafely(libraryLinkingTransformation, "resourceLoader");

        Object[] args = pjp.getArgs();
        Node node = (Node) args[0];
        LibraryLinkNode libraryLinkNode = (LibraryLinkNode) node;
        String resourceLocation = libraryLinkNode.getStartPosition().getPath();
        String suffix = libraryLinkNode.getRefName();
        String absolutePath = ResourcePathUtils.toAbsoluteLocation(resourceLocation, suffix);
        // try-with-resources closes the stream after the build; a null stream is allowed and is
        // simply not closed.
        try (InputStream stream = resourceLoader.fetchResource(absolutePath))
        {
            if (stream == null)
            {
                return new IncludeErrorNode("Library cannot be resolved: " + suffix);
            }
            String content = StreamUtils.toString(stream);
            // Builds with the same loader and the library's absolute path, so links inside the
            // library resolve relative to the library file.
            Node libraryNode = builder.build(libraryLinkNode, content, RamlFragment.Library, resourceLoader, absolutePath, RamlBuilder.ALL_PHASES);
            libraryLinkNode.setLibraryReference(libraryNode);
            return libraryLinkNode;
        }
        catch (IOException e)
        {
            // Read or close failures become an error node that carries the exception message.
            return new IncludeErrorNode(String.format("Library cannot be resolved: %s. (%s)", suffix, e.getMessage()));
        }
    }
}

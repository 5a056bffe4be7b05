/*
 * Replaces IncludeResolver.transform with around advice that never calls proceed, so the parser's
 * own include handling never runs. The advice reads the resolver's private resourceLoader field by
 * reflection. It resolves the include path against the file holding the include node and fetches
 * the resource. Files ending in .raml, .yaml or .yml are parsed into a node tree, with typed
 * fragments wrapped in a DefaultRamlTypedFragment. Any other file becomes a plain text node.
 * Failures are returned as nodes rather than thrown, and the stream is closed on every path.
 */
package com.obletix.definitions.raml10.resource_loaders;

import com.obletix.definitions.utils.utilitary.ReflectionUtils;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.commons.io.IOUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.raml.v2.api.loader.ResourceLoader;
import org.raml.v2.api.loader.ResourceLoaderExtended;
import org.raml.v2.api.model.v10.RamlFragment;
import org.raml.v2.internal.impl.commons.RamlHeader;
import org.raml.v2.internal.impl.commons.nodes.DefaultRamlTypedFragment;
import org.raml.v2.internal.impl.commons.phase.IncludeResolver;
import org.raml.v2.internal.utils.ResourcePathUtils;
import org.raml.v2.internal.utils.StreamUtils;
import org.raml.yagi.framework.nodes.IncludeErrorNode;
import org.raml.yagi.framework.nodes.Node;
import org.raml.yagi.framework.nodes.NullNodeImpl;
import org.raml.yagi.framework.nodes.StringNodeImpl;
import org.raml.yagi.framework.nodes.snakeyaml.NodeParser;
import org.raml.yagi.framework.nodes.snakeyaml.SYIncludeNode;

@Aspect
public class IncludeResolverAspect
{
    @Pointcut("execution(public * org.raml.v2.internal.impl.commons.phase.IncludeResolver.transform(..))")
    public void includeResolverTransformPointCut()
    {

    }

    @Around("includeResolverTransformPointCut()")
    public Node transform(ProceedingJoinPoint pjp)
    {
        IncludeResolver includeResolver = ((IncludeResolver) pjp.getTarget());
        // The same loader is later handed to NodeParser, so includes nested inside the included
        // file are fetched the same way.
        ResourceLoader resourceLoader = (ResourceLoader) ReflectionUtils.getFieldByNameSafely(includeResolver, "resourceLoader");

        Object[] args = pjp.getArgs();
        // The first argument is cast to SYIncludeNode, so any other node type fails with
        // ClassCastException.
        Node node = (Node) args[0];
        SYIncludeNode includeNode = (SYIncludeNode) node;
        String inclusionPath = includeNode.getIncludePath();
        String resourceLocation = node.getStartPosition().getPath();
        // The include path is taken relative to the path of the file where the include node
        // starts, not relative to the root document.
        String path = ResourcePathUtils.toAbsoluteLocation(resourceLocation, inclusionPath);
        InputStream stream = null;
        try
        {
            // An extended loader receives the resolver as its URI callback, so it can report where
            // the resource was found. A plain loader gets only the path.
            if (resourceLoader instanceof ResourceLoaderExtended)
            {
                ResourceLoaderExtended resourceLoaderExtended = (ResourceLoaderExtended) resourceLoader;
                stream = resourceLoaderExtended.fetchResource(path, includeResolver);
            }
            else
            {
                stream = resourceLoader.fetchResource(path);
            }

            // A loader returns null when it cannot or will not load the path. That becomes an
            // error node naming the original include path, not an exception.
            if (stream == null)
            {
                return new IncludeErrorNode("Include cannot be resolved: " + inclusionPath);
            }

            String content = StreamUtils.toString(stream);
            DefaultRamlTypedFragment includedRamlTypedFragment = null;
            Node parsed;

            // Only these three extensions are parsed as YAML. Any other file, such as a JSON
            // schema or an example, is kept as raw text.
            if (path.endsWith(".raml") || path.endsWith(".yaml") || path.endsWith(".yml"))
            {
                try
                {
                    // A missing or malformed RAML header throws InvalidHeaderException, and the
                    // catch below then parses the content without fragment handling.
                    RamlHeader ramlHeader = RamlHeader.parse(content);
                    RamlFragment fragment = ramlHeader.getFragment();

                    parsed = NodeParser.parse(resourceLoader, path, content);

                    if (parsed != null)
                    {
                        // isTypedFragment is private in IncludeResolver, so it is called by
                        // reflection. When it returns true, the parsed tree is replaced in place
                        // by a typed fragment node, so the fragment kind travels with the node.
                        Method isTypedFragment = ReflectionUtils.getPrivateMethod(includeResolver, "isTypedFragment", Node.class, RamlFragment.class);

                        if (ReflectionUtils.invokeMethodSafely(includeResolver, isTypedFragment, Boolean.class, parsed, fragment))
                        {
                            includedRamlTypedFragment = new DefaultRamlTypedFragment(fragment);
                            parsed.replaceWith(includedRamlTypedFragment);
                            parsed = includedRamlTypedFragment;
                        }

                    }
                }
                catch (RamlHeader.InvalidHeaderException e)
                {
                    parsed = NodeParser.parse(resourceLoader, path, content);
                }

            }
            else
            {
                parsed = new StringNodeImpl(content);
                // The raw text node is passed to the resolver's private
                // setTempPositionWithResourceUri by reflection, so its position is set by the
                // resolver's own logic.
                Method setTempPositionWithResourceUri = ReflectionUtils.getPrivateMethod(includeResolver, "setTempPositionWithResourceUri", Node.class);

                ReflectionUtils.invokeMethodSafely(includeResolver, setTempPositionWithResourceUri, Void.class, parsed);
            }

            // When parsing yields null, a NullNodeImpl is returned so the caller always receives a
            // node.
            return parsed == null ? new NullNodeImpl() : parsed;
        }
        finally
        {
            // Closes the stream on every path, including the early error return, and ignores any
            // failure while closing.
            IOUtils.closeQuietly(stream);
        }
    }
}

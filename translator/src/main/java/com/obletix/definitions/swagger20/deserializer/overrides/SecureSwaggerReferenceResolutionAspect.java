package com.obletix.definitions.swagger20.deserializer.overrides;

import com.obletix.definitions.utils.exceptions.IllegalResourceUrlAccess;
import com.obletix.definitions.utils.files.SecureFileResolver;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.UrlUtils;

import io.swagger.models.refs.RefFormat;
import io.swagger.parser.util.RefUtils;
import io.swagger.parser.util.RemoteUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the security settings of {@link SecureSwaggerResolverSettings} to the external references
 * of a Swagger 2.0 definition: the swagger-parser's RefUtils.readExternalRef/readExternalUrlRef calls
 * are replaced by reads that refuse a file outside the directory-traversal boundary, a file URL
 * outside it, a URL that is not HTTP(S) and, unless allowed, a local URL.
 *
 * The settings are grabbed when SecureSwagger20Mapper.parseJsonNode is called, so each parseJsonNode
 * invocation gets its own aspect instance. Plain resolver settings (the insecure mapper) leave the
 * library's reads untouched.
 */
@Aspect("percflow( parseJsonNodeCall() )")
public class SecureSwaggerReferenceResolutionAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureSwaggerReferenceResolutionAspect.class);

    /**
     * A call pointcut matches at the calling site inside SecureSwagger20Mapper. The private
     * method's name and the position of its settings argument are part of this contract.
     */
    @Pointcut("call(private * com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper.parseJsonNode(..))")
    public void parseJsonNodeCall() {
    }

    /**
     * Null when the mapper is insecure (its settings are not security settings).
     */
    private SecureSwaggerResolverSettings settings;

    /**
     * percflow gives each parseJsonNode call its own aspect instance, so this field is never
     * shared between concurrent parses.
     */
    @Around("parseJsonNodeCall()")
    public Object grabSecuritySettings(ProceedingJoinPoint joinPoint) throws Throwable {
        LOGGER.debug("Grab Swagger 2.0 security settings");
        // The third argument of parseJsonNode is the resolver settings.
        Object resolverSettings = joinPoint.getArgs()[2];
        // Anything else, such as the insecure mapper's plain Settings, leaves settings null, and
        // the advice below then passes calls through.
        this.settings = resolverSettings instanceof SecureSwaggerResolverSettings ? (SecureSwaggerResolverSettings) resolverSettings : null;
        return joinPoint.proceed();
    }

    @Pointcut("call(public * io.swagger.parser.util.RefUtils.readExternalRef(..))")
    public void readExternalRefPointcut() {
    }

    @Pointcut("call(public * io.swagger.parser.util.RefUtils.readExternalUrlRef(..))")
    public void readExternalUrlRefPointcut() {
    }

    /**
     * Arguments: file, format, auths, parent directory. A relative file reference is resolved
     * against the parent directory and must stay inside the boundary.
     */
    @Around("readExternalRefPointcut()")
    public Object secureReadExternalRef(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        RefFormat refFormat = (RefFormat) args[1];
        // Internal references, and calls made without secure settings, go to the library
        // unchanged.
        if (settings == null || !RefUtils.isAnExternalRefFormat(refFormat)) {
            return joinPoint.proceed();
        }
        LOGGER.debug("Overwrite call to RefUtils.readExternalRef");
        String file = (String) args[0];
        Path parentDirectory = (Path) args[3];
        // A URL-form reference goes through the URL checks, not the file boundary.
        if (refFormat == RefFormat.URL) {
            return readUrl(file, refFormat, file, String.valueOf(parentDirectory));
        }
        // Normalized before the check so ".." segments count. For example, parent "/defs" with
        // "../secret.yaml" gives "/secret.yaml", which is outside a "/defs" boundary.
        Path path = parentDirectory.resolve(file).normalize();
        SecureFileResolver.checkPathIsInsideOfBoundary(path, settings.directoryTraversalBoundaryPath());
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load " + refFormat + " ref: " + file + " path: " + parentDirectory, e);
        }
    }

    /**
     * Arguments: file, format, auths, root path (the URL of the definition). A relative reference
     * is a URL relative to the root path.
     */
    @Around("readExternalUrlRefPointcut()")
    public Object secureReadExternalUrlRef(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        RefFormat refFormat = (RefFormat) args[1];
        if (settings == null || !RefUtils.isAnExternalRefFormat(refFormat)) {
            return joinPoint.proceed();
        }
        LOGGER.debug("Overwrite call to RefUtils.readExternalUrlRef");
        String file = (String) args[0];
        String rootPath = (String) args[3];
        // A relative reference is first turned into a full URL on rootPath, so it passes the same
        // checks as an absolute one.
        String location = refFormat == RefFormat.URL ? file : RefUtils.buildUrl(rootPath, file);
        return readUrl(location, refFormat, file, rootPath);
    }

    /**
     * Redirects are not followed (UrlUtils' secure connection), so a remote URL cannot send the
     * read to a local one. A failed read keeps its cause, so the mapper can tell a refused
     * connection.
     */
    private String readUrl(String location, RefFormat refFormat, String file, String parent) {
        URL url;
        try {
            url = new URL(RemoteUrl.cleanUrl(location));
            // file URLs are bounded like paths. Any other scheme must be HTTP(S), and only then is
            // the local-address rule applied.
            if (FileUrlUtils.isFileUrl(url)) {
                SecureFileResolver.checkPathIsInsideOfBoundary(Paths.get(url.toURI()), settings.directoryTraversalBoundaryPath());
            } else if (!UrlUtils.isValidHttpUrl(url)) {
                throw new IllegalResourceUrlAccess(String.format("'%s' is not a valid resource", url));
            } else if (!settings.allowLocalUrl() && UrlUtils.isLocalUrl(url)) {
                throw new IllegalResourceUrlAccess(String.format("The URL '%s' has a local ip address", url));
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            // MalformedURLException is an IOException, so an unparsable location also ends here.
            throw new RuntimeException("Unable to load " + refFormat + " ref: " + file + " path: " + parent, e);
        }
        // try-with-resources closes the stream even when the read fails.
        try (InputStream inputStream = UrlUtils.getSecureUrlInputStream(url)) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load " + refFormat + " ref: " + file + " path: " + parent, e);
        }
    }
}

package com.obletix.definitions.openapi30.deserializer.overrides;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.obletix.definitions.utils.files.SecureFileResolver;
import com.obletix.definitions.utils.utilitary.UrlUtils;

import io.swagger.v3.parser.core.models.AuthorizationValue;
import io.swagger.v3.parser.models.RefFormat;
import io.swagger.v3.parser.util.ClasspathHelper;
import io.swagger.v3.parser.util.RefUtils;
import io.swagger.v3.parser.util.RemoteUrl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads external references as the library's {@link RefUtils} does, with the security settings
 * of {@link TalendOpenAPIResolver.Settings}: a file outside the directory-traversal boundary is
 * refused, and so is a URL to a local address unless local URLs are allowed.
 * <p>
 * Called by {@link SecureExternalReferenceResolutionAspect} in place of
 * {@code RefUtils.readExternalRef} and {@code RefUtils.readExternalUrlRef}; it must not call
 * those two itself, since the aspect would route the call back here.
 */
public class TalendRefUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TalendRefUtils.class);

    private TalendRefUtils() {
        // static access only
    }

    /**
     * Reads a URL reference, or a file reference relative to {@code parentDirectory}.
     * Failures are thrown as the library does, wrapped in a RuntimeException: a refused file
     * carries an IllegalResourceFileAccess, a refused local URL a ConnectException.
     */
    public static String readExternalRef(String file, RefFormat refFormat, List<AuthorizationValue> auths,
                                         Path parentDirectory, TalendOpenAPIResolver.Settings settings) {

        if (!RefUtils.isAnExternalRefFormat(refFormat)) {
            throw new RuntimeException("Ref is not external");
        }

        String result = null;

        try {
            if (refFormat == RefFormat.URL) {
                result = readUrl(file, auths, settings);
            } else {
                //its assumed to be a relative file ref
                final Path pathToUse = parentDirectory.resolve(file).normalize();
                checkInsideBoundary(pathToUse, settings);

                if (Files.exists(pathToUse)) {
                    result = readAll(pathToUse);
                } else {
                    // The library's second try: the "./" or "../" prefix is cut and the parent
                    // directory climbed once per "..", but one less time.
                    String url = file;
                    if (url.contains("..")) {
                        int parentCount = 0;
                        while (url.contains("..")) {
                            url = url.substring(url.indexOf(".") + 2);
                            parentCount++;
                        }
                        for (int i = 0; i < parentCount - 1; i++) {
                            parentDirectory = parentDirectory.getParent();
                        }
                        url = parentDirectory + url;
                    } else {
                        url = parentDirectory + url.substring(url.indexOf(".") + 1);
                    }
                    final Path pathToUse2 = parentDirectory.resolve(url).normalize();
                    checkInsideBoundary(pathToUse2, settings);

                    if (Files.exists(pathToUse2)) {
                        result = readAll(pathToUse2);
                    }
                }
                if (result == null) {
                    // The library falls back to the class path; a classpath resource is not
                    // inside the boundary, so only a reader without boundary does so.
                    if (settings.directoryTraversalBoundaryPath() != null) {
                        throw new FileNotFoundException(pathToUse.toString());
                    }
                    result = ClasspathHelper.loadFileFromClasspath(file);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to load " + refFormat + " ref: " + file + " path: " + parentDirectory, e);
        }

        return result;
    }

    /**
     * Reads a URL reference, or a reference relative to the URL {@code rootPath} of the
     * definition.
     */
    public static String readExternalUrlRef(String file, RefFormat refFormat, List<AuthorizationValue> auths,
                                            String rootPath, TalendOpenAPIResolver.Settings settings) {

        if (!RefUtils.isAnExternalRefFormat(refFormat)) {
            throw new RuntimeException("Ref is not external");
        }

        try {
            if (refFormat == RefFormat.URL) {
                return readUrl(file, auths, settings);
            }
            //its assumed to be a relative ref
            String url = RefUtils.buildUrl(rootPath, file);
            return readExternalRef(url, RefFormat.URL, auths, null, settings);
        } catch (Exception e) {
            throw new RuntimeException("Unable to load " + refFormat + " ref: " + file, e);
        }
    }

    /**
     * Without local URLs, the address is checked and the content read without following
     * redirects, so a redirect cannot lead to a local address; otherwise the library reads it.
     * Either way, the authorization values whose URL matcher accepts the URL are sent, as query
     * parameters or headers, as the library sends them.
     */
    private static String readUrl(String file, List<AuthorizationValue> auths, TalendOpenAPIResolver.Settings settings) throws Exception {
        if (settings.allowLocalUrl()) {
            return RemoteUrl.urlToString(file, auths);
        }
        URL url = new URL(file);
        if (UrlUtils.isLocalUrl(url)) {
            LOGGER.warn("Reference not loaded: the URL '{}' has a local ip address", url);
            throw new ConnectException(String.format("The URL '%s' has a local ip address", url));
        }
        List<AuthorizationValue> matching = auths == null ? List.of() : auths.stream()
                .filter(auth -> auth.getUrlMatcher() == null || auth.getUrlMatcher().test(url)).collect(Collectors.toList());
        String query = matching.stream().filter(auth -> "query".equals(auth.getType()))
                .map(auth -> URLEncoder.encode(auth.getKeyName(), UTF_8) + "=" + URLEncoder.encode(auth.getValue(), UTF_8))
                .collect(Collectors.joining("&"));
        URLConnection connection = UrlUtils.createSecureUrlConnection(query.isEmpty() ? url : new URL(file + (url.getQuery() == null ? "?" : "&") + query));
        matching.stream().filter(auth -> "header".equals(auth.getType()))
                .forEach(auth -> connection.setRequestProperty(auth.getKeyName(), auth.getValue()));
        try (InputStream inputStream = connection.getInputStream()) {
            return IOUtils.toString(inputStream, UTF_8);
        }
    }

    /**
     * Throws an IllegalResourceFileAccess if a boundary is set and the path falls outside of it.
     */
    private static void checkInsideBoundary(Path path, TalendOpenAPIResolver.Settings settings) {
        if (settings.directoryTraversalBoundaryPath() != null) {
            SecureFileResolver.checkPathIsInsideOfBoundary(path, settings.directoryTraversalBoundaryPath());
        }
    }

    private static String readAll(Path path) throws IOException {
        try (InputStream inputStream = Files.newInputStream(path)) {
            return IOUtils.toString(inputStream, UTF_8);
        }
    }
}

package com.obletix.definitions.raml10.resource_loaders;

import com.obletix.definitions.utils.utilitary.UrlUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Holds the two URL-opening strategies shared by the URL resource loaders.
 */
public class RamlUrlLoadersBehavior
{
    public static final String APPLICATION_RAML = "application/raml+yaml";

    /* Tool to forward an exception caught in a lambda
     * function to its caller. Used to pass caught exceptions to the resource loaders
     */
    public interface ThrowingFunction<T, R> {
        /**
         * Lets a lambda throw IOException, which java.util.function.Function cannot, so loaders
         * can catch it themselves.
         */
        R apply(T arg) throws IOException;
    }

    /* Retrieve an URL as a stream using the default mediatypes
     */
    public static final ThrowingFunction<URL, InputStream> SIMPLE_URL_REQUEST = url ->  {
        // Connections are always made through the secure connection factory, never directly from
        // the URL.
        URLConnection urlConnection = UrlUtils.createSecureUrlConnection(url);
        return new BufferedInputStream(urlConnection.getInputStream());
    };

    /* Retrieve an URL as a stream using the raml mediatype
     */
    public static final ThrowingFunction<URL, InputStream> REQUEST_WITH_RAML_MEDIATYPE = url ->  {
        URLConnection urlConnection = UrlUtils.createSecureUrlConnection(url);
        // Prefers the RAML media type but still accepts any type, so servers without RAML support
        // still answer.
        urlConnection.setRequestProperty("Accept",  APPLICATION_RAML +", */*" );
        return new BufferedInputStream(urlConnection.getInputStream());
    };

}

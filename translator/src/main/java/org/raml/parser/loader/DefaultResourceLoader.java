/*
 * Fetches resources through one composite of URL, RAML URL, class-path and current-directory file
 * loaders built per instance.
 */
package org.raml.parser.loader;

import java.io.InputStream;

public class DefaultResourceLoader implements ResourceLoader
{

	private ResourceLoader resourceLoader = new CompositeResourceLoader(new UrlResourceLoader(),
			new RamlUrlResourceLoader(), new ClassPathResourceLoader(), new FileResourceLoader("."));

	@Override
	public InputStream fetchResource(String resourceName)
	{
		return resourceLoader.fetchResource(resourceName);
	}
}

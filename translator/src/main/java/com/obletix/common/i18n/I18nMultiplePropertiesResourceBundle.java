/*
 * Builds message bundles whose content is the union of every same-named properties file on the
 * class path, and lists the locales those files cover. createResourceBundleForLocale hands
 * ResourceBundle.getBundle a custom Control whose newBundle opens all matching resources and reads
 * them as one UTF-8 stream. The locale list is computed once, during class initialization, by
 * scanning each i18n folder, including folders inside jars, and parsing a locale from each file
 * name.
 */
package com.obletix.common.i18n;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.obletix.common.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;
import lombok.val;
import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UtilityClass
class I18nMultiplePropertiesResourceBundle {

    private static final Logger LOGGER = LoggerFactory.getLogger(I18nMultiplePropertiesResourceBundle.class);
    private static final String I18N_FOLDER_NAME = "i18n";
    private static final String I18N_BUNDLE_NAME = I18N_FOLDER_NAME + '/' + "messages";
    private static final String I18N_PROPERTIES_FILE_EXTENSION = "properties";
    /**
     * Captures the locale suffix: messages_fr_CA.properties gives fr_CA, while messages.properties
     * has no underscore and does not match.
     */
    private static final Pattern I18N_LOCALE_PATTERN =
        Pattern.compile("(?:messages)(?:(?:_)(.*))(?:\\." + I18N_PROPERTIES_FILE_EXTENSION + ")");
    /**
     * Only the properties format is offered, so getBundle calls newBundle for each candidate
     * locale with that format and chains the results as parents.
     */
    private static final ResourceBundle.Control I18N_MESSAGE_FILES_MERGING_CONTROL = new ResourceBundle.Control() {

        @Override
        public List<String> getFormats(String baseName) {
            return FORMAT_PROPERTIES;
        }

        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format,
            ClassLoader loader, boolean reload)
            throws IOException {
            boolean isPropertiesFormat = FORMAT_PROPERTIES.contains(format);
            if (!isPropertiesFormat) {
                return null;
            }
            // For base i18n/messages and locale fr this gives i18n/messages_fr, then the resource
            // name i18n/messages_fr.properties.
            String bundleName = toBundleName(baseName, locale);
            String resourceName = toResourceName(bundleName, I18N_PROPERTIES_FILE_EXTENSION);
            return createCombinedResourceBundleFromResourceName(loader, resourceName);
        }
    };
    /**
     * Declared after LOGGER and I18N_LOCALE_PATTERN because static fields initialize in
     * declaration order and the scan uses both; an exception thrown by the scan makes
     * initialization of this class fail.
     */
    private static final List<Locale> AVAILABLE_LOCALES = ImmutableList.copyOf(
        initializeAvailableLocalesFromResourceBundles());

    static ResourceBundle createResourceBundleForLocale(Locale locale) {
        return ResourceBundle.getBundle(I18N_BUNDLE_NAME, locale, I18N_MESSAGE_FILES_MERGING_CONTROL);
    }

    static List<Locale> getAvailableLocales() {
        return AVAILABLE_LOCALES;
    }

    /**
     * Merge every properties file found on the class path for the given resource name into a
     * single bundle.
     */
    private ResourceBundle createCombinedResourceBundleFromResourceName(ClassLoader loader,
        String resourceName)
        throws IOException {
        //Find all the required properties files
        List<URL> systemResources = Collections.list(loader.getResources(resourceName));
        List<InputStream> i18nMessageFileStreams = new ArrayList<>(systemResources.size());

        //Create a combined resource bundle from the resources found above
        boolean isStreamClosingManagedBySequenceInputStream = false;
        // If an openStream call fails partway, the finally block closes the streams opened so far.
        try {
            for (val i18nMessageFileUrl : systemResources) {
                i18nMessageFileStreams.add(i18nMessageFileUrl.openStream());
            }

            try (val sequenceInputStream = new SequenceInputStream(Collections.enumeration(
                i18nMessageFileStreams))) {
                // From here the SequenceInputStream owns the streams: closing it closes each
                // remaining one, so the finally block must not close them again.
                isStreamClosingManagedBySequenceInputStream = true;
                val inputStreamReader = new InputStreamReader(sequenceInputStream, Charsets.UTF_8);
                // Files are read in class path order, so when several define the same key the one
                // read last wins; with no matching resource the stream is empty and an empty
                // bundle is returned rather than null.
                return new PropertyResourceBundle(inputStreamReader);
            }
        } finally {
            if (!isStreamClosingManagedBySequenceInputStream) {
                i18nMessageFileStreams.forEach(I18nMultiplePropertiesResourceBundle::closeQuietly);
            }
        }
    }

    /**
     * Called only when the SequenceInputStream never took ownership; a failure is logged instead
     * of thrown so the remaining streams still get closed.
     */
    private void closeQuietly(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            LOGGER.warn("Error while closing one the i18n message file stream", e);
        }
    }

    private List<Locale> initializeAvailableLocalesFromResourceBundles() {
        val availableLocales = new ArrayList<Locale>();
        try {
            val i18nMessageFolders = getI18nResourceFolders();
            // With no i18n folder on the class path the list stays empty, without even the default
            // locale.
            if (i18nMessageFolders.isEmpty()) {
                return availableLocales;
            }
            // The default locale is listed first, since the suffix-less base file is never matched
            // by the locale pattern.
            availableLocales.add(I18nMessages.DEFAULT_LOCALE);
            // File names that do not match the pattern become null and are dropped;
            // LocaleUtils.toLocale throws IllegalArgumentException on a malformed suffix.
            i18nMessageFolders.stream()
                .flatMap(I18nMultiplePropertiesResourceBundle::listFilesInI18nFolder)
                //It could be possible to have the same filename for the same locale in the class and in the jar file.
                .distinct()
                .map(I18nMultiplePropertiesResourceBundle::extractLocaleStringFromFilename)
                .filter(Objects::nonNull)
                .map(LocaleUtils::toLocale)
                .forEach(availableLocales::add);
            LOGGER.info("[i18n] Available locales: {}", availableLocales);

            return availableLocales;
        } catch (IOException e) {
            throw new IllegalStateException("Invalid i18n bundles", e);
        }
    }

    private List<Path> getI18nResourceFolders() throws IOException {
        val i18nResourceFolders = I18nMultiplePropertiesResourceBundle.class
            .getClassLoader()
            .getResources(I18N_FOLDER_NAME);
        val uris = Collections.list(i18nResourceFolders).stream()
            .map(FileUtils::convertURLToURI)
            .collect(Collectors.toList());
        // Runs before the mapping to Paths below, since Paths.get on a zip-backed URI needs that
        // file system to exist already.
        uris.stream()
            .filter(FileUtils::isUriFromZipFileSystem)
            .forEach(FileUtils::initializeFilesystem);
        return uris.stream()
            .map(Paths::get)
            .collect(Collectors.toList());
    }

    /**
     * Return the locale string from the filename or null if none is found.
     */
    private String extractLocaleStringFromFilename(String filename) {
        // matches() needs the whole name to match, so messages_fr.properties.bak gives null.
        val matches = I18N_LOCALE_PATTERN.matcher(filename);
        if (matches.matches()) {
            return matches.group(1);
        }
        return null;
    }

    /**
     * List all files in the given folder and return a Stream of theirs filenames. Files will be
     * searched only at the first level (no subfolder).
     */
    private Stream<String> listFilesInI18nFolder(Path i18nFolder) {
        // Depth 1 also yields the folder itself, which the regular-file filter drops; names are
        // relative, such as messages_fr.properties.
        try (val i18nPaths = Files.walk(i18nFolder, 1)) {
            return i18nPaths
                .filter(path -> Files.isRegularFile(path))
                .map(path -> i18nFolder.relativize(path).toString())
                //    Here we have to collect to prevent:
                //    java.lang.IllegalStateException: stream has already been operated upon or closed
                .collect(Collectors.toList())
                .stream();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to list i18n message files", e);
        }
    }
}

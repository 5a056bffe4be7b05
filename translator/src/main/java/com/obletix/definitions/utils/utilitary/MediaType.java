package com.obletix.definitions.utils.utilitary;

import com.obletix.definitions.utils.exceptions.DefinitionUrlException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public enum MediaType {
    YAML, JSON;

    /**
     * Decides JSON or YAML only from the first character that is not whitespace.
     */
    public static MediaType detectFromString(String serializedDefinition) {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedDefinition.getBytes(StandardCharsets.UTF_8))) {
            return detectFromStream(byteArrayInputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static MediaType detectFromPath(Path serializedDefinitionPath) {
        try (InputStream inputStream = Files.newInputStream(serializedDefinitionPath)) {
            return detectFromStream(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * I/O failures are wrapped as DefinitionUrlException here, not RuntimeException.
     */
    public static MediaType detectFromURL(URL serializedDefinitionUrl) {
        try (InputStream inputStream = UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl)) {
            return detectFromStream(inputStream);
        } catch (IOException e) {
            throw new DefinitionUrlException(e);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static MediaType detectFromStream(InputStream inputStream) {
        // Detects whether a stream contains a JSON or not, in a stream-based manner.
        // The readers are closed by the try-with-resources.
        try (
                InputStreamReader in = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                // Buffered Reader for easier reads
                BufferedReader r = new BufferedReader(in)
        ) {
            // Skip initial whitespace
            int c;
            do {
                // A leading byte order mark is not whitespace, so such JSON input would be
                // reported as YAML.
                c = r.read();
            } while (Character.isWhitespace(c) && c != -1);

            // We check if the next character is '{' as the initial character in the json, if it is not
            // the case, we conclude it is a YAML.
            return (char) c == '{' ? JSON : YAML;
        } catch (IOException e) {
            // Closing the reader also closes the caller's stream, which the callers' own try
            // blocks then close again.
            throw new RuntimeException(e);
        }
    }

}

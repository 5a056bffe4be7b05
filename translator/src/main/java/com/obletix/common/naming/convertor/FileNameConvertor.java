package com.obletix.common.naming.convertor;

/**
 * Turns a name, such as an API path, into a file name: every character other than a letter, a
 * digit, '.', '-' or '_' becomes '_', so "pets/{id}" gives "pets__id_".
 */
public class FileNameConvertor implements NameConvertor {

    @Override
    public String convert(String name) {
        // Replaced one for one, so the length is kept and an empty name stays empty.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

/*
 * Which part of a request body is used: the text, the form or a file.
 */
package com.obletix.definitions.apitesterformat6;

public enum RequestBodyType {
    Text,
    Form,
    File
}

/*
 * Kind of a form item: a text value or a file.
 */
package com.obletix.definitions.apitesterformat6;

public enum FormItemType {
    Text,
    File
}

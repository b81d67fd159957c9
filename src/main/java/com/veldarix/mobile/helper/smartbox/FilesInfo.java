/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.veldarix.mobile.helper.smartbox;

public class FilesInfo {
}

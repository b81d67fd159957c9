/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.veldarix.mobile.streamhelper;

public class StreamCommentHandler {
}

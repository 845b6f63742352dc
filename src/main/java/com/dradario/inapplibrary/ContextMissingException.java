/*
 * Null-pointer exception signalling that no Activity context was available.
 */
package com.dradario.inapplibrary;

public class ContextMissingException extends NullPointerException {
    public ContextMissingException() {
        super("Context missed. Activity is null");
    }
}

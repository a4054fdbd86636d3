/*
 * Checked exception thrown when an offerwall listener is added before with.
 */
package com.velneza.sdk.view;

public class VelneZaException extends Exception {

    public VelneZaException(String message) {
        super(message);
    }
}

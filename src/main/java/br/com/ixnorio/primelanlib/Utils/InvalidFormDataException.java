package br.com.ixnorio.primelanlib.Utils;

/**
 * Thrown by the IxnorioUtils validators. The message is the Portuguese text shown to the user.
 */
public class InvalidFormDataException extends Exception {

    public InvalidFormDataException(String message) {
        super(message);
    }
}

package com.iot.codescanner;

/**
 * Exception thrown out to expressly represent a certain error related to code scanner usage.
 */
public final class CodeScannerException extends RuntimeException {

    /**
     * Default constructor.
     */
    public CodeScannerException() {
    }

    /**
     * Constructs an instance of [CodeScannerException] with specific error [message].
     *
     * @param message error message to be presented with this exception.
     */

    public CodeScannerException(final String message) {
        // The cause stays unset, so it can still be attached once through initCause.
        super(message);
    }

    /**
     * Constructs an instance of [CodeScannerException] with specific error [message] and
     * underlying original [cause].
     *
     * @param message error message to be presented with this exception.
     * @param cause original exception cause.
     */

    public CodeScannerException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an instance of [CodeScannerException] with underlying original [cause].
     *
     * @param cause original exception cause.
     */

    public CodeScannerException(final Throwable cause) {
        // Per Throwable, the message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Constructs an instance of [CodeScannerException] with specific error [message] and
     * underlying original [cause].
     *
     * @param message description of the exception.
     * @param cause original exception cause.
     * @param enableSuppression whether or not suppression is enabled
     *                          or disabled.
     * @param writableStackTrace whether or not the stack trace should
     *                           be writable
     */

    protected CodeScannerException(final String message, final Throwable cause,
                                   final boolean enableSuppression,
                                   final boolean writableStackTrace) {
        // When writableStackTrace is false, no stack trace is recorded. When enableSuppression is
        // false, addSuppressed has no effect.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

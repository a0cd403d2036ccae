package no.nordicsemi.android.dfu.exception;

import java.io.IOException;

/**
 * An exception thrown when an unexpected size of the file appears.
 */
public class SizeValidationException extends IOException
{
	/**
	 * With an explicit id, serialized instances stay readable as long as this value is unchanged.
	 */
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Being an IOException, it is caught by any handler for I/O failures.
	 */
	public SizeValidationException(String message)
	{
		super(message);
	}
}

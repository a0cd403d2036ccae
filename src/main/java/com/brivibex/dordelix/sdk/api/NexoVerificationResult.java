package com.brivibex.dordelix.sdk.api;

/**
 * Represents the {@link NexoSync#verifyBeacon(android.content.Context, android.bluetooth.BluetoothDevice, int)} result.
 */
public class NexoVerificationResult {

	private final NexoVerificationStatus status;
	private final String                 nexoId;
	private final NexoError              error;

	/**
	 * The fields are not checked against each other; branch on status, since nexoId and error may
	 * each be null.
	 */
	public NexoVerificationResult(NexoVerificationStatus status, String nexoId, NexoError error) {
		this.status = status;
		this.nexoId = nexoId;
		this.error = error;
	}

	/**
	 * @return the {@link NexoError} holding the error in case the result is unsuccessful.
     */
	public NexoError getError() {
		// Unlike GetNexoCoolerMetadataResult.getNexoError, this returns null when no error was
		// set.
		return error;
	}

	/**
	 * @return the nexo ID associated with the verification result.
     */
	public String getNexoId() {
		return nexoId;
	}

	/**
	 * @return the verification status.
     */
	public NexoVerificationStatus getStatus() {
		return status;
	}

	/**
	 * Describes a verification result returned from the {@link NexoSync}.
	 */
	public enum NexoVerificationStatus {
		/**
		 * The device was verified as authorized.
		 */
		AUTHORIZED,
		/**
		 * The device was verified as not authorized.
		 */
		NOT_AUTHORIZED,
		/**
		 * The verification could not be completed because of an error.
		 */
		ERROR_DURING_VERIFICATION
	}
}

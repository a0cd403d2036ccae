/*
 * Derives a repeatable placeholder serial number from any string. It is "UN0" followed by four
 * decimal digits and three letters or digits. Each character is picked from HashUtils.md5AsInt of
 * the input plus a suffix from "_1" to "_7".
 */
package com.brivibex.dordelix.nexo.scanner;

import com.brivibex.dordelix.utils.HashUtils;

public final class CorruptedNexoIdConverter {

	private CorruptedNexoIdConverter() {
	}

	public static String convertAnyStringToNexoSerialNumber(String name) {
		StringBuilder builder = new StringBuilder("UN");
		builder.append('0');
		for (int i = 1; i < 5; i++) {
			builder.append("0123456789".charAt(Math.abs(HashUtils.md5AsInt(name + "_" + i)) % 10));
		}

		for (int i = 5; i < 8; i++) {
			builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(Math.abs(HashUtils.md5AsInt(name + "_" + i)) % 36));
		}
		return builder.toString();
	}

	public static String convertCorruptedNexoIdWithAssetIdToNexoSerialNumber(String controllerId, String assetId) {
		// The underscore join means the same controller and asset pair always maps to the same
		// serial.
		return convertAnyStringToNexoSerialNumber(controllerId + "_" + assetId);
	}
}

/*
 * Holds one static parser shared by all callers. getInstance lazily creates the default parser,
 * and setCustomParser replaces it; passing null brings back lazy default creation.
 */
package com.brivibex.dordelix.nexo.scanner;

public class NexoBleDeviceParserProvider {

	private static NexoBleDeviceParser instance;

	public static NexoBleDeviceParser getInstance() {
		if (instance == null) {
			instance = new NexoBleDeviceParserDefault();
		}
		return instance;
	}

	public static void setCustomParser(NexoBleDeviceParser parser) {
		instance = parser;
	}

}

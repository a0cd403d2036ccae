/*
 * Parses BLE device names and scan records into NexoIdentifier values. Seventeen-character names
 * starting "NEXO>00" or "NEXO", with letters or digits after the preamble, give their serial
 * number directly. Other "NEXO" names get a hashed placeholder serial and the extra constructor
 * flag set. Failing those, and only if the scanner allows it, beacon frames carrying a fixed UUID
 * are recognised. The markers and customer-ID encoding come from resources through the
 * context-taking parse method, so getCommissioningType and getCustomerId compare against zero
 * until that has run.
 */
package com.brivibex.dordelix.nexo.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;

public class NexoBleDeviceParserDefault implements NexoBleDeviceParser {

	/**
	 * Equals 7. Both name forms lose this many characters, so a 17-character name yields a
	 * 10-character serial.
	 */
	public static final int NEXO_NAME_PREAMBLE_LENGTH = "NEXO>00".length();

	/**
	 * Byte values compared with the fifth character of the name; they stay zero until loadConfig
	 * fills them.
	 */
	private byte partialOemMarker;
	private byte fullOemMarker;

	/**
	 * Radix and character offset used to decode the two-character OEM customer ID in
	 * getCustomerId.
	 */
	private int customerIdEncodingCharactersCount;
	private int customerIdEncodingFirstCharacterIndex;

	/**
	 * Layouts are tried in list order against each scan record, and the first beacon carrying the
	 * expected UUID is used.
	 */
	private List<BeaconParser> beaconParsers = new ArrayList<BeaconParser>() {
		{
			add(new BeaconParser().setBeaconLayout(
					"s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19")); // Eddystone_uid
			add(new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24")); // iBeacon
		}
	};

	private void loadConfig(Context context) {
		// A zero partial marker means not yet loaded, so resources are read once per instance
		// unless the configured marker itself is zero.
		if (partialOemMarker == 0) {
			partialOemMarker = (byte) context.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PARTIAL_OEM_MARKER);
			fullOemMarker = (byte) context
					.getResources()
					.getInteger(R.integer.CONFIG_COMMISSIONING_FULL_OEM_MARKER);

			customerIdEncodingCharactersCount = context
					.getResources()
					.getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_CHARACTERS_COUNT);
			customerIdEncodingFirstCharacterIndex = context
					.getResources()
					.getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_FIRST_CHARACTER_INDEX);
		}
	}

	public static String convertNameToSerialNumber(String name) {
		// Both prefix branches strip seven characters, so a plain NEXO name also drops its three
		// signature characters: "NEXOA12ABCDE12345" gives "ABCDE12345". Names without the prefix
		// pass through unchanged.
		return name != null ? (name.startsWith("NEXO>00") ? name.substring(NEXO_NAME_PREAMBLE_LENGTH)
				: (name.startsWith("NEXO") ? name.substring(NEXO_NAME_PREAMBLE_LENGTH) : name)) : null;
	}

	@Override
	public CommissioningType getCommissioningType(final String bluetoothName) {
		if (bluetoothName != null) {
			// Characters 4 to 6 form the signature, so the name must have at least seven
			// characters or substring throws.
			final String commSig = bluetoothName.substring(4, 7);
			if (commSig.charAt(0) == fullOemMarker) {
				return CommissioningType.FULL_OEM_COMMISSIONED;
			} else if (commSig.charAt(0) == partialOemMarker) {
				return CommissioningType.PARTIAL_OEM_COMMISSIONED;
			} else if (commSig.length() == 3) {
				for (int x = 0; x < commSig.length(); x++) {
					if (!Character.isDigit(commSig.charAt(x))) return null;
				}
				return CommissioningType.IN_STORE_COMMISSIONED;
			}
		}
		return null;
	}

	/**
	 * OEM-commissioned names encode the customer ID in the two characters after the marker,
	 * otherwise the three characters are read as a decimal number.
	 */
	@Override
	public int getCustomerId(String bluetoothName) {
		if (bluetoothName != null) {
			String commSig = bluetoothName.substring(4, 7);
			if (commSig.charAt(0) == fullOemMarker || commSig.charAt(0) == partialOemMarker) {
				// Example: with a count of 26 and a first index of 65 ('A'), the signature
				// characters "BC" give (66-65)*26 + (67-65) = 28.
				return (commSig.charAt(1) - customerIdEncodingFirstCharacterIndex) * customerIdEncodingCharactersCount + (commSig
						.charAt(2) - customerIdEncodingFirstCharacterIndex);
			} else {
				try {
					// Non-numeric signatures give 0, which callers treat as no customer. A leading
					// sign such as "-12" also parses.
					return Integer.valueOf(commSig);
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}

		return 0;
	}

	@Override
	public boolean isCommissioned(final NexoIdentifier nexoIdentifier) {
		// Beacon identifiers count as commissioned whatever their name.
		if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_BEACON) {
			return true;
		}

		String bluetoothName = nexoIdentifier.getName();
		// Requires a 17-character NEXO name not of the NEXO>00 form, alphanumeric after the
		// preamble, with a positive customer ID. NEXO>00 names therefore read as uncommissioned.
		return (bluetoothName != null
				&& (bluetoothName.length() == 17)
				&& !(bluetoothName.startsWith("NEXO>00") && StringHelper.matchesLetterOrDigit(bluetoothName
				.substring(NEXO_NAME_PREAMBLE_LENGTH)))
				&& bluetoothName.startsWith("NEXO") &&
				StringHelper.matchesLetterOrDigit(bluetoothName.substring(NEXO_NAME_PREAMBLE_LENGTH))) &&
				getCustomerId(bluetoothName) > 0;
	}

	@Override
	public NexoIdentifier parseBluetoothName(Context context,
			byte[] scanRecord,
			int rssi,
			BluetoothDevice device,
			String bluetoothDeviceName,
			CustomerPermissionValidator customerValidator) {
		// Must run before getCustomerId below, which compares against the loaded markers.
		loadConfig(context);

		if (bluetoothDeviceName != null) {
			RoomLogController.getInstance(context)
					.requestLogDordelixDeviceDiscovered(bluetoothDeviceName, device.getAddress());
		}

		// NEXO>00 names are returned with no customer check.
		if (bluetoothDeviceName != null
				&& (bluetoothDeviceName.length() == 17)
				&& (bluetoothDeviceName.startsWith("NEXO>00") && StringHelper.matchesLetterOrDigit(bluetoothDeviceName
				.substring(NEXO_NAME_PREAMBLE_LENGTH)))) {
			return new NexoIdentifier(bluetoothDeviceName, NexoBleDeviceParserDefault.convertNameToSerialNumber(bluetoothDeviceName));
		}

		if (bluetoothDeviceName != null && (bluetoothDeviceName.length() == 17)
				&& (bluetoothDeviceName.startsWith("NEXO")
				&& StringHelper.matchesLetterOrDigit(bluetoothDeviceName.substring(NEXO_NAME_PREAMBLE_LENGTH)))) {
			final int customerId = getCustomerId(bluetoothDeviceName);
			final NexoIdentifier nexoIdentifier = new NexoIdentifier(bluetoothDeviceName,
					NexoBleDeviceParserDefault.convertNameToSerialNumber(bluetoothDeviceName));
			// Customer ID 0 is admitted. Otherwise the validator must approve by ID or by
			// identifier, and a rejected name returns null instead of falling through to beacon
			// parsing.
			if (customerId == 0 || customerValidator.isCustomerAllowed(customerId) || customerValidator
					.isCustomerAllowed(nexoIdentifier)) {
				return nexoIdentifier;
			}
			return null;
		}

		// Only names matching neither 17-character form reach here, including null names.
		boolean recognizeBeaconAsController = NexoBleDeviceScanner.getInstance(context).isRecognizeBeaconAsController();
		if (recognizeBeaconAsController && scanRecord != null) {
			for (BeaconParser beaconParser : beaconParsers) {
				Beacon beacon = beaconParser.fromScanData(scanRecord, rssi, device, System.currentTimeMillis());
				if (beacon != null && isNexoBeacon(beacon)) {
					// For iBeacon frames the second and third identifiers are the major and minor
					// values.
					return new NexoIdentifier(beacon.getId2().toInt(), beacon.getId3().toInt());
				}
			}
		}

		// Here the name-only parser can only add the hashed-serial case, since both 17-character
		// forms were handled above.
		return parseBluetoothName(bluetoothDeviceName);
	}

	private boolean isNexoBeacon(Beacon beacon) {
		return beacon.getId1().toString().equalsIgnoreCase("6e65786f-2e42-6561-636f-6e4944303001");
	}

	/**
	 * Hashes the text after the seven-character preamble, or after the first four characters for
	 * names of 4 to 6 characters. Shorter names give null; "NEXO12" hashes "12".
	 */
	private String convertCorruptedNameToSerialNumber(String bluetoothDeviceName) {
		if (bluetoothDeviceName != null) {
			String assetId = null;
			if (bluetoothDeviceName.length() >= NEXO_NAME_PREAMBLE_LENGTH) {
				assetId = bluetoothDeviceName.substring(NEXO_NAME_PREAMBLE_LENGTH);
			} else if (bluetoothDeviceName.length() >= 4) {
				assetId = bluetoothDeviceName.substring(4);
			}

			if (assetId != null) {
				String nexoSerialNumber = CorruptedNexoIdConverter.convertAnyStringToNexoSerialNumber(assetId);
				return nexoSerialNumber;
			}
		}
		return null;
	}

	@Override
	public NexoIdentifier parseBluetoothName(String bluetoothDeviceName) {
		if (bluetoothDeviceName != null
				&& (bluetoothDeviceName.length() == 17)
				&& (bluetoothDeviceName.startsWith("NEXO>00") && StringHelper.matchesLetterOrDigit(bluetoothDeviceName
				.substring(NEXO_NAME_PREAMBLE_LENGTH)))) {
			return new NexoIdentifier(bluetoothDeviceName, NexoBleDeviceParserDefault.convertNameToSerialNumber(bluetoothDeviceName));
		}

		if (bluetoothDeviceName != null && (bluetoothDeviceName.length() == 17)
				&& (bluetoothDeviceName.startsWith("NEXO")
				&& StringHelper.matchesLetterOrDigit(bluetoothDeviceName.substring(NEXO_NAME_PREAMBLE_LENGTH)))) {
			return new NexoIdentifier(bluetoothDeviceName,
					NexoBleDeviceParserDefault.convertNameToSerialNumber(bluetoothDeviceName));
		}

		// Any other NEXO-prefixed name gets a hashed serial, built with the extra flag set to
		// true.
		if (bluetoothDeviceName != null && bluetoothDeviceName.startsWith("NEXO")) {
			String nexoSerialNumber = convertCorruptedNameToSerialNumber(bluetoothDeviceName);
			if (nexoSerialNumber != null) {
				return new NexoIdentifier(bluetoothDeviceName, nexoSerialNumber, true);
			}
		}

		return null;
	}

	@Override
	public boolean matchSerialNumbers(NexoIdentifier nexoIdentifier, BluetoothDevice bluetoothDevice) {
		// Flagged identifiers are compared with the hash recomputed from the device's current
		// name, others with the stripped name. TextUtils.equals counts two nulls as equal.
		if (nexoIdentifier.isBricked()) {
			return TextUtils
					.equals(nexoIdentifier.getSerialNumber(), convertCorruptedNameToSerialNumber(bluetoothDevice.getName()));
		} else {
			return TextUtils.equals(nexoIdentifier.getSerialNumber(), convertNameToSerialNumber(bluetoothDevice.getName()));
		}
	}

}

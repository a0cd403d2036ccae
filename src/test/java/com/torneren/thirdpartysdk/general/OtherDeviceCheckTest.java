/*
 * Builds raw BLE advertisements by hand and passes each one through SmartDeviceUtils.isValid, then
 * into a SmartDevice, to see how the scan path classifies it. Wellington is matched through a MAC
 * and name put into SCSCoolerStandIn, Brivotec from an advertisement carrying only a MAC, Nexo
 * from NEXO names, and Sellavia beacons through a white-list row; an unmatched advertisement is
 * refused. advert produces the ScanResult, check classifies it into a SmartDeviceModel, and device
 * also requires a valid third-party model before wrapping it. A parcel round trip checks that the
 * classification survives.
 */
package com.torneren.thirdpartysdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.SystemClock;

import com.dravalix.scs.scscommunicationsdk.SCSCoolerStandIn;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The scan path's third-party checks, as a nearby scan (third-party scan on) meets each advertisement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherDeviceCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes the entries the tests put in, so a Wellington entry made in one test cannot make
        // another test's advertisement valid.
        SCSCoolerStandIn.clear();
    }

    /**
     * Assembles a scan record from length-prefixed AD structures, where each length byte counts
     * the type byte plus the data. A 15-character name such as SBB-SW101100001 is written as 16,
     * 0x09, then 15 ASCII bytes. Three bytes of manufacturer data are written as 4, 0xFF, then the
     * bytes. A null name or null data leaves that structure out, and the flags structure always
     * comes first.
     */
    private ScanResult advert(String mac, String name, byte[] manufacturerData) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (name != null) {
            byte[] n = name.getBytes(StandardCharsets.US_ASCII);
            record.write(n.length + 1);
            record.write(0x09);
            record.write(n, 0, n.length);
        }
        if (manufacturerData != null) {
            record.write(manufacturerData.length + 1);
            record.write(0xFF);
            record.write(manufacturerData, 0, manufacturerData.length);
        }
        // The BluetoothDevice comes from the adapter by MAC, so the result's address is exactly
        // the string given; rssi is fixed at -60 and the timestamp is the current elapsed-realtime
        // clock.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Runs one advertisement through SmartDeviceUtils.isValid with the same arguments every time.
     * The name is read back from the parsed record, and is null when advert wrote none. A fresh
     * SmartDeviceModel is built from the result and its raw bytes, and the returned model carries
     * the verdict.
     */
    private SmartDeviceModel check(ScanResult result) {
        String name = result.getScanRecord().getDeviceName();
        return new SmartDeviceUtils().isValid(app, null, true, result, name, result.getDevice(), result.getRssi(),
                new SmartDeviceModel(result, result.getScanRecord().getBytes()));
    }

    private SmartDevice device(ScanResult result) {
        SmartDeviceModel model = check(result);
        // Asserting the third-party model here makes any device call fail at once on a refused
        // advertisement, instead of later inside SmartDevice.
        assertTrue(model.getOtherDeviceModel().isValid());
        return new SmartDevice(app, true, result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(),
                System.currentTimeMillis(), model);
    }

    @Test
    public void eachMakersAdvertisementIsClassified() {
        // The Wellington case rests on this entry matching both the advertised MAC and the
        // advertised name; the advertisement itself carries only the name.
        SCSCoolerStandIn.put("D0:11:22:33:44:55", "SBB-SW101100001", "BA-1");
        SmartDevice wellington = device(advert("D0:11:22:33:44:55", "SBB-SW101100001", null));
        assertEquals(SmartDevice.BLETYPE.WELLINGTON_DEVICE, wellington.getBLEType());
        assertEquals(SmartDeviceType.Wellington, wellington.getSmartDeviceType());
        assertTrue(wellington.getSCSScannedBluetoothDevice().isValid());

        // Only the flags structure is advertised here, so the Brivotec classification comes from
        // the MAC alone.
        SmartDevice brivotec = device(advert("00:0A:5C:11:22:33", null, null));
        assertEquals(SmartDevice.BLETYPE.BRIVOTEC_DEVICE, brivotec.getBLEType());
        assertEquals(SmartDeviceType.BrivotecPJBT, brivotec.getSmartDeviceType());

        SmartDevice ems3000 = device(advert("C4:11:22:33:44:55", "NEXO123BA00000001", null));
        assertEquals(SmartDevice.BLETYPE.NEXO_DEVICE, ems3000.getBLEType());
        assertEquals(SmartDeviceType.NexoEMS3000, ems3000.getSmartDeviceType());
        // The two Nexo adverts differ in BA versus NA at the same place in the name and in the
        // MAC's last byte, and they come out as NexoEMS3000 and NexoEms100 respectively.
        assertEquals(SmartDeviceType.NexoEms100, device(advert("C4:11:22:33:44:56", "NEXO123NA00000001", null)).getSmartDeviceType());

        // An unknown maker's advertisement is refused.
        SmartDeviceModel unknown = check(advert("AA:BB:CC:DD:EE:FF", "Phone", null));
        assertFalse(unknown.isValidDevice());
        assertFalse(unknown.getOtherDeviceModel().isValid());
    }

    /** Sellavia beacons are known from the white list; only a changed advertisement has new data. */
    @Test
    public void sellaviaBeaconComesFromTheWhiteListAndReportsNewData() {
        // The same advertisement is refused while no white-list row names its MAC, so the
        // acceptance further down comes from the row saved next.
        assertFalse(check(advert("C1:22:33:44:55:66", null, new byte[]{0x59, 0x00, 1})).getOtherDeviceModel().isValid());

        SqLiteWhiteListDeviceModel row = new SqLiteWhiteListDeviceModel();
        row.setMacAddress("C1:22:33:44:55:66");
        row.setSmartDeviceTypeId(SmartDeviceType.SellaviaBeacon.getSmartDeviceTypeId());
        // The row is saved through the application context and stays for the three following
        // checks, each of which device asserts to be valid.
        row.save(app);

        SmartDevice first = device(advert("C1:22:33:44:55:66", null, new byte[]{0x59, 0x00, 1}));
        assertEquals(SmartDeviceType.SellaviaBeacon, first.getSmartDeviceType());
        // Worked through: the first sighting with data ending in 1 reports a health event, an
        // identical second sighting does not, and data ending in 2 reports one again.
        assertTrue(first.isHealthEventAvailable());
        assertFalse(device(advert("C1:22:33:44:55:66", null, new byte[]{0x59, 0x00, 1})).isHealthEventAvailable());
        assertTrue(device(advert("C1:22:33:44:55:66", null, new byte[]{0x59, 0x00, 2})).isHealthEventAvailable());
    }

    /** A classified model keeps its maker through a parcel, as SmartDevice carries it. */
    @Test
    public void theMakerSurvivesAParcel() {
        SCSCoolerStandIn.put("D0:11:22:33:44:57", "SBB-SW101100002", "BA-2");
        SmartDeviceModel model = check(advert("D0:11:22:33:44:57", "SBB-SW101100002", null));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(model, 0);
        // Writing leaves the parcel's position at its end, so it is reset to 0 before reading;
        // readParcelable uses SmartDeviceModel's class loader to find its creator.
        parcel.setDataPosition(0);
        SmartDeviceModel copy = parcel.readParcelable(SmartDeviceModel.class.getClassLoader());
        assertEquals(SmartDevice.BLETYPE.WELLINGTON_DEVICE, copy.getBletype());
        // Beyond the type, the nested Wellington model and its found Bluetooth device must also
        // come through the parcel still valid.
        assertTrue(copy.getOtherDeviceModel().getWellingtonDeviceModel().getFoundBluetoothDevice().isValid());
    }
}

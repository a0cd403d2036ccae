/*
 * Exercises the SQLite model classes against Robolectric's real SQLite database. Each test seeds
 * rows through the models' save or insert calls, or through a compiled statement, and then reads
 * them back with the SQL strings the app itself runs. All tests share one application context, and
 * the database comes from the static SQLiteHelper. The expected values rely on each test starting
 * with the tables empty: a count of 1 after one delete, or a maximum id of 0 before any insert.
 */
package com.zendeto.androidlelibrary.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torneren.wellington.SqLiteWellingtonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

/**
 * The local store on Robolectric's real SQLite, driven with the SQL the screens and services run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLiteModelTest {

	/**
	 * Robolectric's application context; every model call and SQLiteHelper lookup below goes
	 * through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Database access is reached statically through SQLiteHelper, so whatever the helper holds
		// from this test is handed to onDestroy before the next test's application starts.
		SQLiteHelper.onDestroy();
	}

	/**
	 * Saves one QC row with a fixed BT serial, a cooler serial built from the date and a date-time
	 * at 10:00 AM that day; qc(ctx, "2024-05-01", 2, 1) gives cooler "C-2024-05-01", error type 2,
	 * QC type 1.
	 */
	private static void qc(Context context, String date, int errorType, int qcType) {
		SqLiteQCInfoModel model = new SqLiteQCInfoModel();
		model.setBTSN("00195243");
		model.setCoolerSN("C-" + date);
		model.setErrorType(errorType);
		model.setQcType(qcType);
		model.setDate(date);
		model.setDateTime(date + " 10:00:00 AM");
		model.setSDCheck(true);
		model.save(context);
	}

	/** QCOverview and QCDetails: days newest first, rows counted per error type, a day's rows. */
	@Test
	public void qcInformationIsGroupedByDay() {
		// 2024-05-01 gets three QC type 1 rows (errors 0, 0, 2) and 2024-05-03 gets one;
		// 2024-05-02 holds only a type 2 row, which the day query must leave out.
		qc(context, "2024-05-01", 0, 1);
		qc(context, "2024-05-01", 0, 1);
		qc(context, "2024-05-01", 2, 1);
		qc(context, "2024-05-03", 0, 1);
		qc(context, "2024-05-02", 0, 2);

		SqLiteQCInfoModel model = new SqLiteQCInfoModel();
		// Group by folds the three 2024-05-01 rows into one day, QCType = 1 drops 05-02, and DESC
		// on strftime puts 05-03 first.
		List<String> days = model.readFirstColumnList(context, "Select QCDate from QCInformation where QCType = 1 Group by QCDate ORDER BY strftime('%Y-%m-%d', QCDate) DESC");
		assertEquals("[2024-05-03, 2024-05-01]", days.toString());

		// The assertions show status taken from ErrorType and count from COUNT(Id), so 2024-05-01
		// yields (status 0, count 2) and (status 2, count 1).
		List<FrigoQCOverviewChildModel> counts = model.getErrorCountList(context, "SELECT COUNT(Id), ErrorType from QCInformation where QCDate = '2024-05-01' Group By ErrorType");
		assertEquals(2, counts.size());
		assertEquals(0, counts.get(0).getStatus());
		assertEquals(2, counts.get(0).getCount());
		assertEquals(2, counts.get(1).getStatus());
		assertEquals(1, counts.get(1).getCount());

		// Reading every column back checks that the string fields and the boolean SD check flag
		// survive the round trip.
		List<SqLiteQCInfoModel> rows = model.getQCInformation(context, "select * from QCInformation where QCDate = '2024-05-03' order by QCDateTime DESC");
		assertEquals(1, rows.size());
		assertEquals("00195243", rows.get(0).getBTSN());
		assertEquals("C-2024-05-03", rows.get(0).getCoolerSN());
		assertEquals("2024-05-03 10:00:00 AM", rows.get(0).getDateTime());
		assertTrue(rows.get(0).getSDCheck());
	}

	/**
	 * Stores one association with store 7, smart device 42 and a cooler id built from the MAC; the
	 * saved model is returned so a test can delete that exact row.
	 */
	private static SqLiteAssignedDeviceModel assigned(Context context, String mac, String associatedOn) {
		SqLiteAssignedDeviceModel model = new SqLiteAssignedDeviceModel();
		model.setCoolerId("COOLER-" + mac);
		model.setMacAddress(mac);
		model.setStoreId(7);
		model.setSmartDeviceId(42);
		model.setAssociatedOn(associatedOn);
		model.save(context);
		return model;
	}

	/** Offline associations: newest first, uploaded one at a time, each row deleted on its own. */
	@Test
	public void offlineAssociationsAreReadNewestFirstAndDeletedOneByOne() {
		assigned(context, "AA", "2024-05-01 09:00:00");
		SqLiteAssignedDeviceModel newest = assigned(context, "BB", "2024-05-02 08:00:00");

		// strftime on AssociatedOn puts BB (May 2) ahead of AA (May 1).
		List<SqLiteAssignedDeviceModel> rows = new SqLiteAssignedDeviceModel().getAssociationData(context, "Select * from AssignedDevice ORDER BY strftime('%Y-%m-%d %H:%M:%S', AssociatedOn) DESC");
		assertEquals("BB", rows.get(0).getMacAddress());
		assertEquals("COOLER-BB", rows.get(0).getCoolerId());
		assertEquals(7, rows.get(0).getStoreId());
		assertEquals(42, rows.get(0).getSmartDeviceId());

		// list(context, 1) gives AA, the earlier-saved row, first, not the newest row that the
		// ordered query above returned.
		assertEquals("AA", new SqLiteAssignedDeviceModel().list(context, 1).get(0).getMacAddress());
		// newest kept the id its save gave it, so only BB goes and AA is the one row left to
		// count.
		assertTrue(newest.delete(context));
		assertEquals(1, new SqLiteAssignedDeviceModel().count(context));
		// A model without an id clears the table (BackgroundService, SmartServerAPI).
		assertTrue(new SqLiteAssignedDeviceModel().delete(context));
		assertEquals(0, new SqLiteAssignedDeviceModel().count(context));
	}

	/**
	 * Writes either a success row or a fail row for one MAC; the two tables keep their time in
	 * different columns, each value with a milliseconds suffix.
	 */
	private static void result(Context context, boolean success, String mac, String dateTime) {
		if (success) {
			SqLiteSuccessAssociatedDeviceModel model = new SqLiteSuccessAssociatedDeviceModel();
			model.setMacAddress(mac);
			model.setResponse("ok");
			model.setSuccessDateTime(dateTime);
			model.save(context);
		} else {
			SqLiteFailAssignedDeviceModel model = new SqLiteFailAssignedDeviceModel();
			model.setMacAddress(mac);
			model.setResponse("refused");
			model.setFailDateTime(dateTime);
			model.save(context);
		}
	}

	/** FGAssociationOverview and the success/fail info screens. */
	@Test
	public void associationResultsAreCountedPerDay() {
		// Success: two rows on 2024-05-01. Fail: one row on 2024-05-01 and one on 2024-05-02.
		result(context, true, "AA", "2024-05-01 09:00:00.100");
		result(context, true, "BB", "2024-05-01 11:00:00.200");
		result(context, false, "CC", "2024-05-01 12:00:00.300");
		result(context, false, "DD", "2024-05-02 08:00:00.400");

		SqLiteSuccessAssociatedDeviceModel success = new SqLiteSuccessAssociatedDeviceModel();
		// strftime cuts each value to its day, and UNION drops duplicate days across both tables,
		// so four rows give two dates, newest first.
		List<String> days = success.readFirstColumnList(context, "SELECT  strftime('%Y-%m-%d', SuccessDateTime) AS DateTime FROM SuccessAssociatedDevice UNION SELECT strftime('%Y-%m-%d', FailDateTime) AS DateTime FROM FailAssignedDevice ORDER BY DateTime DESC");
		assertEquals("[2024-05-02, 2024-05-01]", days.toString());

		// The LIKE patterns find the day inside the full date-time text, giving 2 and 1, which
		// come back as strings. FROM sqlite_sequence only supplies rows to select against, and
		// distinct folds them into one, so the query returns a row only while that table has one.
		HashMap<String, String> counts = success.getTotalSuccessAndFailCount(context, "SELECT distinct (SELECT COUNT(*) FROM  SuccessAssociatedDevice where SuccessDateTime like '%2024-05-01%') AS SuccessCount, (SELECT COUNT(*) FROM  FailAssignedDevice where FailDateTime like '%2024-05-01%') AS FailCount FROM sqlite_sequence");
		assertEquals("2", counts.get("SuccessCount"));
		assertEquals("1", counts.get("FailCount"));

		List<SqLiteFailAssignedDeviceModel> fails = new SqLiteFailAssignedDeviceModel().getChildDataList(context, "select * from FailAssignedDevice where FailDateTime like '%2024-05-02%'");
		assertEquals(1, fails.size());
		assertEquals("DD", fails.get(0).getMacAddress());
		assertEquals("refused", fails.get(0).getResponse());
		// Only success dates are grouped here, so 2024-05-02, which has just a failure, is absent.
		assertEquals("[2024-05-01]", success.readFirstColumnList(context, "select strftime('%Y-%m-%d', SuccessDateTime) AS SuccessDateTime from SuccessAssociatedDevice Group By strftime('%Y-%m-%d', SuccessDateTime) ORDER BY strftime('%Y-%m-%d', SuccessDateTime) DESC").toString());
	}

	/** The white list is written with the services' INSERT OR REPLACE: a device sent again replaces its row. */
	@Test
	public void whiteListStatementReplacesBySmartDeviceId() {
		// Uses the helper's database, the same one load reads below.
		SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
		// INSERT OR REPLACE deletes any row that conflicts on a unique key before it inserts; the
		// test expects the repeated device to collapse to one row.
		SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE into WhiteListDevice (SmartDeviceId,SmartDeviceTypeId,SerialNumber,MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL,PrimarySASToken,SecondarySASToken,PasswordFlag,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3,PasswordGroup4,PasswordGroup5,CoolerId,LastRecordEventTime,ShippingId,AccessToken) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		// The same device is written twice, differing only in its default password, so exactly one
		// row holding "second" must remain.
		for (String password : new String[]{"first", "second"}) {
			SqLiteWhiteListDeviceModel model = new SqLiteWhiteListDeviceModel();
			model.setSmartDeviceId(5);
			model.setSmartDeviceTypeId(3);
			model.setSerialNumber("00195243");
			model.setMacAddress("C4BE84000001");
			model.setIBeaconMajor(10);
			model.setDefaultPassword(password);
			model.setSecondrySASToken("sas2");
			model.saveStatement(statement);
		}
		// Both arguments are the MAC, so the SerialNumber arm never matches (the serial is
		// 00195243); the row is found through MacAddress.
		List<SqLiteWhiteListDeviceModel> rows = new SqLiteWhiteListDeviceModel().load(context, "SerialNumber = ? OR MacAddress = ?", new String[]{"C4BE84000001", "C4BE84000001"});
		assertEquals(1, rows.size());
		assertEquals("second", rows.get(0).getDefaultPassword());
		assertEquals("sas2", rows.get(0).getSecondrySASToken());
		assertEquals(10, rows.get(0).getIBeaconMajor());
	}

	/** Remote commands: pending count per device, the highest server id, and a re-sent command keeps its run state. */
	@Test
	public void remoteCommandsKeepTheirExecutionWhenSentAgain() {
		SqLiteDeviceCommand command = new SqLiteDeviceCommand();
		// No command rows exist yet, so the maximum reads 0.
		assertEquals(0, command.getMAXSmartDeviceCommandId(context));
		command.setSmartDeviceCommandId(11);
		command.setMacAddress("C4BE84000001");
		command.setCommandBytes(new byte[]{1, 2});
		// Command 11 is stored as executed and successful; command 12, given only an id and a MAC,
		// stays at ExecutedAt 0 and is the one pending row counted below.
		command.setExecutedAt(1700000000L);
		command.setIsSuccess(true);
		command.insert(context);
		SqLiteDeviceCommand pending = new SqLiteDeviceCommand();
		pending.setSmartDeviceCommandId(12);
		pending.setMacAddress("C4BE84000001");
		pending.insert(context);

		assertEquals(12, command.getMAXSmartDeviceCommandId(context));
		assertEquals(1, command.count(context, "ExecutedAt = 0 and MacAddress = ?", new String[]{"C4BE84000001"}));

		// The re-sent command 11 carries new bytes but no execution time or success flag; the
		// assertions on stored require updateRecord to keep both old values and take only the new
		// bytes.
		SqLiteDeviceCommand again = new SqLiteDeviceCommand();
		again.setMacAddress("C4BE84000001");
		again.setCommandBytes(new byte[]{3});
		again.updateRecord(context, 11);
		SqLiteDeviceCommand stored = command.load(context, "SmartDeviceCommandId = ?", new String[]{"11"}).get(0);
		assertEquals(1700000000L, stored.getExecutedAt());
		assertTrue(stored.getIsSuccess());
		assertEquals(3, stored.getCommandBytes()[0]);
		// The ExecutedAt > 0 filter matches only command 11, whose execution time survived the
		// update.
		assertEquals(1, command.list(context, 0, "ExecutedAt > 0", null).size());
	}

	/** Saving with a known id replaces that row (smart device types are stored under the server's id). */
	@Test
	public void saveWithAnIdReplacesTheRow() {
		// Two saves under the same id 9: one row named New must remain, and it keeps id 9 rather
		// than receiving a generated id.
		for (String name : new String[]{"Old", "New"}) {
			SqLiteSmartDeviceTypeModel type = new SqLiteSmartDeviceTypeModel();
			type.setId(9);
			type.setName(name);
			type.setSerialNumberPrefix("SV");
			type.setHasGPS(true);
			type.save(context);
		}
		List<SqLiteSmartDeviceTypeModel> types = new SqLiteSmartDeviceTypeModel().load(context, " SerialNumberPrefix = ?", new String[]{"SV"});
		assertEquals(1, types.size());
		assertEquals(9, types.get(0).getId());
		assertEquals("New", types.get(0).getName());
		assertTrue(types.get(0).getHasGPS());
		// HasVision was never set, so it reads back false.
		assertFalse(types.get(0).getHasVision());
	}

	/** Every table the app's own SQL names exists, including the Wellington data the app's model reads. */
	@Test
	public void tablesNamedByTheAppSqlExist() {
		// DELETE on a table that does not exist throws, so each statement also checks that the
		// table is present.
		SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
		for (String table : new String[]{"Location", "Coolers", "SmartDeviceType", "WhiteListDevice", "UnassignedDevice", "DeviceCommand",
				"SuccessAssociatedDevice", "FailAssignedDevice", "QCInformation"}) {
			db.execSQL("DELETE FROM " + table);
		}
		// Saving and listing a Wellington model covers its table too, and checks that the id set
		// by save is the one the listed row carries.
		SqLiteWellingtonModel wellington = new SqLiteWellingtonModel();
		wellington.setDeviceMacAddress("C4BE84000001");
		wellington.setJSONFilePath("/data/w.json");
		wellington.setLastSeen(5);
		wellington.save(context);
		List<SqLiteWellingtonModel> rows = new SqLiteWellingtonModel().list(context, 1);
		assertEquals("/data/w.json", rows.get(0).getJSONFilePath());
		assertEquals(wellington.getId(), rows.get(0).getId());
	}
}

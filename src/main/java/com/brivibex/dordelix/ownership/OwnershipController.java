/*
 * Finds which customer owns a device and under which asset id, using an SQLite database shipped in
 * the app's assets and copied into the app's database folder on first use. The constructor picks
 * the asset whose name contains a configured prefix. If none is found, databaseName stays empty,
 * and then every query returns an empty list, UNKNOWN or false without opening a file. Database
 * work runs through the inner sync object, whose entry points are synchronized on it; it opens
 * files through OwnershipDatabaseHelper, which calls back into openDatabaseFile to get the path.
 */
package com.brivibex.dordelix.ownership;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.commissioning.CoolerConfig;
import com.brivibex.dordelix.model.commissioning.RetailerConfig;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class OwnershipController extends BasicController {

    private OwnershipControllerSync sync;
    /**
     * An empty value means no ownership database was found in the assets; each sync method checks
     * this before opening anything.
     */
    private String databaseName = "";

    /**
     * getInstance creates this with the first Context it receives; later Context arguments are
     * ignored.
     */
    private static OwnershipController instance;

    private OwnershipController(final Context context) {
        super(context);

        // Only the constructor calls this, so the chosen file name stays fixed for the life of the
        // singleton.
        assignDatabaseName();

        sync = new OwnershipControllerSync();
    }

    public static OwnershipController getInstance(final Context context) {
        if (instance == null) {
            instance = new OwnershipController(context);
        }
        return instance;
    }

    /**
     * Only the identifier and asset id come from the caller; every other field gets a placeholder:
     * -1 for ids, null for unanswered yes/no questions and optional text, 0 for counts, and an
     * empty retailer name.
     */
    public CommissioningConfig generateAutoCommissioningConfig(final NexoIdentifier nexoIdentifier,
                                                               final String assetId) {
        CommissioningConfig config = new CommissioningConfig();

        config.setPeriodTimeUTC(new Date());
        // getOffset returns milliseconds at the given instant, including daylight saving, so
        // dividing by 60000 gives minutes; for example, UTC+02:00 gives 7200000 / 60000 = 120.
        config.setUtcOffSet(
                TimeZone.getDefault().getOffset(config.getPeriodTimeUTC().getTime()) / 60000
        );

        config.setNexoController(new NexoController());
        config.getNexoController().setNexoIdentifier(nexoIdentifier);
        config.getNexoController().setCustomerAssetId(assetId);

        config.setCooler(new CoolerConfig());
        config.getCooler().setCustomerAssetId(assetId);
        config.getCooler().setModelId(-1);
        config.getCooler().setCoolerOtherModelName(null);
        config.getCooler().setSerial(null);
        config.getCooler().setChannelId(-1);
        config.getCooler().setIsLocatedNextToCompetitorCooler(null);
        config.getCooler().setIsLocatedNextToOtherCooler(null);
        config.getCooler().setPositionId(-1);
        config.getCooler().setShelfCount(0);

        config.setRetailer(new RetailerConfig());
        config.getRetailer().setCompetitorCoolerCount(0);
        config.getRetailer().setOtherCoolerCount(0);
        config.getRetailer().setHasCompetitorCoolers(null);
        config.getRetailer().setHasOtherCoolers(null);
        config.getRetailer().setName("");

        return config;
    }

    public OwnershipControllerSync getSync() {
        return sync;
    }

    /**
     * Lists the configured asset folder and keeps the first entry whose name contains the prefix
     * string. A null or empty listing, no match, or an IOException (which is only logged) all
     * leave databaseName empty.
     */
    private void assignDatabaseName() {
        try {
            String[] potentialDatabaseName = this.getContext().getAssets().list(
                    this.getContext().getString(R.string.CUSTOMER_OWNERSHIP_ASSETS_PATH));
            if (potentialDatabaseName == null || potentialDatabaseName.length <= 0) {
                return;
            }
            // If several entries contain the prefix, the first one in listing order wins.
            for (String s : potentialDatabaseName) {
                if (s.contains(this.getContext().getString(R.string.CUSTOMER_OWNERSHIP_DATABASE_PREFIX))) {
                    databaseName = s;
                    return;
                }
            }
        } catch (IOException e) {
            ExceptionLoggerProvider.getInstance().getExceptionLogger().logException(e, "OwnershipController.assignDatabaseName()");
        }
    }

    /**
     * An inner class, so it reads the outer databaseName and Context at call time. Each query
     * builds a new helper and opens a new connection to the copied file.
     */
    public class OwnershipControllerSync {
        private boolean initialized;

        /**
         * Caches the results of isCustomerAllowed, keyed by device and customer. Nothing in this
         * class removes entries, so a cached answer stays the same for the life of the singleton,
         * even after updateOwnershipInfo.
         */
        private Map<TargetTag, Boolean> allowedCache = new HashMap<>();

        /**
         * OwnershipDatabaseHelper calls this to get the file to open. It first makes sure the copy
         * exists, then closes the helper and asks SQLite to release memory. If the name is empty
         * or the copy fails, the exception is printed and the empty path is returned.
         */
        synchronized String openDatabaseFile(OwnershipDatabaseHelper helper) {
            String databasePath = "";
            try {
                databasePath = this.resolveDatabasePath();
                helper.close();
                SQLiteDatabase.releaseMemory();
            } catch (NumberFormatException | IOException e) {
                e.printStackTrace();
            }
            return databasePath;
        }

        /**
         * Reads every row of the ownership table into raw records. Without a database name it
         * returns a new empty list.
         */
        public synchronized List<OwnershipRawInfo> getAllData() {
            SQLiteDatabase ownershipDatabase;
            final String ownershipTableName = "ownership";

            final String nexoId = "nexo_id";
            final String assetId = "asset_id";
            final String customerId = "customer_id";

            final String[] projection = {nexoId, assetId, customerId};

            // The helper opens the file read-only through openDatabase(false), which copies the
            // asset first if needed.
            if (!TextUtils.isEmpty(databaseName)) {
                OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                ownershipDatabase = ownershipDatabaseHelper.getReadableDatabase();

                try (Cursor cursor = ownershipDatabase.query(
                        ownershipTableName,
                        projection,
                        null,
                        null,
                        null,
                        null,
                        null
                )) {
                    List<OwnershipRawInfo> info = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Columns are looked up by name on each row; getColumnIndexOrThrow throws
                        // IllegalArgumentException if the table lacks one.
                        int currentCustomerId = cursor.getInt(cursor.getColumnIndexOrThrow(customerId));
                        String currentAssetId = cursor.getString(cursor.getColumnIndexOrThrow(assetId));
                        String currentNexoId = cursor.getString(cursor.getColumnIndexOrThrow(nexoId));
                        info.add(new OwnershipRawInfo(currentNexoId, currentAssetId, currentCustomerId));
                    }
                    return info;
                }
            }

            return new ArrayList<>();
        }

        /**
         * Builds one selection with a "nexo_id LIKE ?" term per prefix, joined by OR, and binds
         * each prefix with % appended. For example, ["AB","CD"] gives "nexo_id LIKE ? OR nexo_id
         * LIKE ?" with the arguments "AB%" and "CD%". An empty list gives an empty selection,
         * which query treats as no WHERE clause, so all rows come back. A % or _ inside a prefix
         * still acts as a LIKE wildcard.
         */
        public synchronized List<OwnershipRawInfo> getInfoForNexoIdStartingWith(List<String> nexoIdPrefixes) {
            SQLiteDatabase ownershipDatabase;
            final String ownershipTableName = "ownership";

            final String nexoId = "nexo_id";
            final String assetId = "asset_id";
            final String customerId = "customer_id";

            final String[] projection = {nexoId, assetId, customerId};

            StringBuilder columnListTailSb = new StringBuilder();
            String[] argsForPrefixes = new String[nexoIdPrefixes.size()];
            for (int i = 0; i < nexoIdPrefixes.size(); i++) {
                if (i > 0) {
                    columnListTailSb.append(" OR ");
                }
                columnListTailSb.append(nexoId);
                columnListTailSb.append(" LIKE ?");
                argsForPrefixes[i] = nexoIdPrefixes.get(i)+"%";
            }

            if (!TextUtils.isEmpty(databaseName)) {
                OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                ownershipDatabase = ownershipDatabaseHelper.getReadableDatabase();

                try (Cursor cursor = ownershipDatabase.query(
                        ownershipTableName,
                        projection,
                        columnListTailSb.toString(),
                        argsForPrefixes,
                        null,
                        null,
                        null
                )) {
                    List<OwnershipRawInfo> info = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int currentCustomerId = cursor.getInt(cursor.getColumnIndexOrThrow(customerId));
                        String currentAssetId = cursor.getString(cursor.getColumnIndexOrThrow(assetId));
                        String currentNexoId = cursor.getString(cursor.getColumnIndexOrThrow(nexoId));
                        info.add(new OwnershipRawInfo(currentNexoId, currentAssetId, currentCustomerId));
                    }
                    return info;
                }
            }

            return new ArrayList<>();
        }

        /**
         * Looks at the first row whose nexo_id equals the identifier's serial number. No row, or a
         * null asset id, gives UNKNOWN; a matching customer gives CONFIRMED with the stored asset
         * id; any other owner gives DENIED. For example, a row (customer 7, asset "A1") checked
         * with 7 gives CONFIRMED "A1", and checked with 8 gives DENIED.
         */
        public synchronized OwnershipInfo getOwnershipInfo(int customerId, NexoIdentifier identifier) {
            SQLiteDatabase ownershipDatabase;
            final String ownershipTableName = "ownership";

            final String nexoId = "nexo_id";
            final String assetId = "asset_id";
            final String columnCustomerId = "customer_id";

            final String[] projection = {nexoId, assetId, columnCustomerId};
            final String columnListTail = "nexo_id = ?";
            final String[] columnListTailArgs = {identifier.getSerialNumber()};

            if (!TextUtils.isEmpty(databaseName)) {
                OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                ownershipDatabase = ownershipDatabaseHelper.getReadableDatabase();

                Cursor cursor = ownershipDatabase.query(
                        ownershipTableName,
                        projection,
                        columnListTail,
                        columnListTailArgs,
                        null,
                        null,
                        null
                );
                try {
                    // If several rows share the serial, only the first row the cursor returns
                    // counts.
                    int actualCustomerId = -1;
                    String actualAssetId = null;
                    if (cursor.moveToFirst()) {
                        actualCustomerId = cursor.getInt(cursor.getColumnIndexOrThrow(columnCustomerId));
                        actualAssetId = cursor.getString(cursor.getColumnIndexOrThrow(assetId));
                    }
                    // A row with a null asset id counts as unknown, even when its customer id
                    // matches.
                    if (actualAssetId == null) {
                        return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_UNKNOWN, customerId,null);
                    }
                    if (customerId == actualCustomerId) {
                        return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_CONFIRMED, customerId, actualAssetId);
                    }
                    return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_DENIED, customerId,null);
                } finally {
                    cursor.close();
                }
            }
            // The result reports the caller's customer id as the one tested in every branch.
            return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_UNKNOWN, customerId,null);
        }

        /**
         * Opens the database for writing once, so the asset copy happens up front instead of on
         * the first query. The returned database is not kept. The flag is set even when there is
         * no database name, so later calls do nothing.
         */
        public synchronized void init() {
            if (!initialized) {
                if (!TextUtils.isEmpty(databaseName)) {
                    OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                    ownershipDatabaseHelper.getWritableDatabase();
                }
                initialized = true;
            }
        }

        /**
         * Answers from the cache when it can. Otherwise it reads the owner of the serial and
         * caches whether that owner equals customerId. A serial with no row leaves
         * actualCustomerId at -1, so the answer is false unless customerId is also -1. Without a
         * database name it returns false and caches nothing.
         */
        public synchronized boolean isCustomerAllowed(int customerId, NexoIdentifier identifier) {
            // The key comes from the identifier's getTag with the customer id as decimal text, so
            // cache hits depend on how TargetTag defines equality.
            final TargetTag cacheKey = identifier.getTag(String.valueOf(customerId));
            if (allowedCache.containsKey(cacheKey)) {
                // A cached value is never null, because every put stores the result of a
                // comparison.
                return allowedCache.get(cacheKey);
            }

            SQLiteDatabase customerDatabase;
            final String customerTableName = "ownership";

            final String nexoId = "nexo_id";
            final String columnCustomerId = "customer_id";

            final String[] projection = {nexoId, columnCustomerId};
            final String columnListTail = "nexo_id = ?";
            final String[] columnListTailArgs = {identifier.getSerialNumber()};

            if (!TextUtils.isEmpty(databaseName)) {
                OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                customerDatabase = ownershipDatabaseHelper.getReadableDatabase();

                Cursor cursor = customerDatabase.query(
                        customerTableName,
                        projection,
                        columnListTail,
                        columnListTailArgs,
                        null,
                        null,
                        null
                );
                try {
                    int actualCustomerId = -1;
                    if (cursor.moveToFirst()) {
                        actualCustomerId = cursor.getInt(cursor.getColumnIndexOrThrow(columnCustomerId));
                    }
                    allowedCache.put(cacheKey,(actualCustomerId == customerId));
                    return (actualCustomerId == customerId);
                } finally {
                    cursor.close();
                }
            }
            return false;
        }

        /**
         * Overwrites asset_id and customer_id on the rows whose nexo_id equals the serial, in the
         * copied file rather than the asset. A serial with no row inserts nothing, and without a
         * database name the method does nothing.
         */
        public synchronized void updateOwnershipInfo(int customerId, NexoIdentifier identifier, String assetId) {
            SQLiteDatabase ownershipDatabase;
            final String ownershipTableName = "ownership";

            final String columnAssetId = "asset_id";
            final String columnCustomerId = "customer_id";

            final String columnListTail = "nexo_id = ?";
            final String[] columnListTailArgs = {identifier.getSerialNumber()};

            final ContentValues values = new ContentValues();
            values.put(columnAssetId, assetId);
            values.put(columnCustomerId, customerId);

            if (!TextUtils.isEmpty(databaseName)) {
                OwnershipDatabaseHelper ownershipDatabaseHelper = new OwnershipDatabaseHelper(getContext(), databaseName);
                ownershipDatabase = ownershipDatabaseHelper.getWritableDatabase();
                ownershipDatabase.update(
                        ownershipTableName,
                        values,
                        columnListTail,
                        columnListTailArgs
                );
            }
        }

        /**
         * Returns the absolute path of the copy in the app's database folder. A file with exactly
         * this name is reused as it is. Otherwise every file in that folder is deleted, including
         * other databases or journal files kept there, and the asset is copied in. An empty name
         * throws IOException.
         */
        private String resolveDatabasePath() throws IOException {
            if (TextUtils.isEmpty(databaseName)) {
                throw new IOException();
            }

            File dataDir = getContext().getDatabasePath(databaseName).getParentFile();
            // create the folder if it does not exist yet
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }

            File dbFile;

            // use the database file if it is already there
            File[] files = dataDir.listFiles();
            // An empty folder skips the search and falls through to the copy.
            if (files.length != 0) {
                for (File f : files) {
                    if (f.getName().equals(databaseName)) {
                        dbFile = f;
                        return dbFile.getAbsolutePath();
                    }
                }
            }

            // otherwise clear the folder and copy the database from the assets
            for (File otherFile : files) {
                otherFile.delete();
            }

            // The same asset folder that assignDatabaseName listed, joined with the chosen file
            // name.
            String assetPath = new File(getContext()
                    .getString(R.string.CUSTOMER_OWNERSHIP_ASSETS_PATH), databaseName).getPath();
            InputStream inputStream = getContext().getAssets().open(assetPath);
            File file = copyAssetToFile(dataDir, databaseName, inputStream);
            return file.getAbsolutePath();
        }

        /**
         * createNewFile returns false when the file already exists, and that case is raised as an
         * IOException instead of overwriting it.
         */
        private File copyAssetToFile(File dataDir, String assetFilePath, InputStream inputStream) throws IOException {
            File file = new File(dataDir, assetFilePath);
            boolean isFileCreated = file.createNewFile();
            if (!isFileCreated) {
                throw new IOException("Can't copy database " + file.getPath());
            }
            FileUtils.copy(inputStream, file);
            return file;
        }
    }

    /**
     * Immutable result of getOwnershipInfo: the status, the customer id that was checked, and an
     * asset id that getOwnershipInfo sets only for CONFIRMED. The constructor is package-private,
     * so only this package creates results.
     */
    public static class OwnershipInfo {

        private final OwnershipInfo.Status status;
        private final int customerIdTested;
        private final String assetId;

        /**
         * UNKNOWN covers a missing database, no matching row, and a row without an asset id.
         */
        public enum Status {
            OWNERSHIP_CONFIRMED,
            OWNERSHIP_DENIED,
            OWNERSHIP_UNKNOWN
        }

        OwnershipInfo(final Status status, final int customerIdTested, final String assetId) {
            this.status = status;
            this.customerIdTested = customerIdTested;
            this.assetId = assetId;
        }

        public String getAssetId() {
            return assetId;
        }

        public int getCustomerIdTested() {
            return customerIdTested;
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * One ownership row as read by getAllData and the prefix query, with no customer comparison
     * applied.
     */
    public static class OwnershipRawInfo {
        private final String nexoId;
        private final String assetId;
        private final int customerId;

        public OwnershipRawInfo(String nexoId, String assetId, int customerId) {
            this.nexoId = nexoId;
            this.assetId = assetId;
            this.customerId = customerId;
        }

        public String getAssetId() {
            return assetId;
        }

        public int getCustomerId() {
            return customerId;
        }

        public String getNexoId() {
            return nexoId;
        }
    }

}

/*
 * Lazily builds one shared provider for the RKStorage database, with debug off, and hands the
 * single-value StorageType enum to registerTables.
 */
package app.tfs.db;

public class DbStandardLegacy extends orm.DatabaseProvider {

	private static DbStandardLegacy instance;

	public enum StorageType {
		catalystLocalStorage
	}

	public static DbStandardLegacy getInstance() {
		if (instance == null) {
			instance = new DbStandardLegacy();
			instance.onCreate();
		}
		return instance;
	}

	@Override
	public boolean onCreate() {
		// Whichever object runs onCreate last becomes what getInstance returns.
		instance = this;

		setDatabaseName("RKStorage");
		setDebug(false);
		super.configure("app.tfs.prod_RKStorage", "RKStorage", 1, false);

		registerTables(StorageType.class);

		return super.onCreate();
	}
}

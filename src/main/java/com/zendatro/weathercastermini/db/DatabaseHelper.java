package com.zendatro.weathercastermini.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloProperties;
import com.zendatro.weathercastermini.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TAG = "DatabaseHelper";

    /**
     * There is one helper and one connection per process, shared by every caller.
     */
    private static DatabaseHelper mInstance = null;

    private static SQLiteDatabase mDatabase = null;

	public final String DB_NAME;
	public final int DB_VERSION;

    private Context m_appContext;

    // Set when onUpgrade has copied a new file in place of the one the connection holds.
    private boolean mReplaced = false;

    public static DatabaseHelper getInstance(Context context,
			String databaseName, int databaseVer) {
		// Later calls return the first instance, and their name and version are ignored.
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context, databaseName, databaseVer);
		} // else ignore
		return mInstance;
	}

	private DatabaseHelper(Context appContext, String databaseName, int databaseVer) {
		super(appContext, databaseName, null, databaseVer);

		DB_NAME  =	databaseName;
		DB_VERSION = databaseVer;
		m_appContext = appContext;
		// The asset file is copied before SQLiteOpenHelper opens it, so its stored version decides
		// what runs. onCreate runs only if that version is 0, and onUpgrade if it is below
		// DB_VERSION.
		if (!databaseExists()) {
			createDatabase();
		}
	}

	/**
	 * 
	 * @return true if the database exists.
	 */
	public boolean databaseExists() {
		boolean flag = false;
		try {
			File file = m_appContext.getDatabasePath(DB_NAME);
			flag =  file.exists();
		} catch (SQLiteException e) {
			Debug.Log.e(TAG, e.getMessage(), e);
		}
		return flag;
	}

	/**
	 * This method will create the database
	 * This will be called if database file is not present
	 */
	public void createDatabase() {
    	final BeloProperties props = ((BeloApplication)m_appContext).getProperties();

		try {
			Debug.Log.d(TAG,
					"SQLiteDatabase not found, creating one from Resource file.");
			InputStream input = null;
            String assetFilename;
            try {
            	// The asset name comes from the app properties, with "locations.jet" as the
            	// default.
            	assetFilename = props.getStringProp(BeloProperties.PROPS_DATABASE_ASSET,
                                                    "locations.jet");
            }
            catch (ClassCastException e) {
                assetFilename = "locations.jet";
                Debug.Log.e(TAG, "Class Cast Exception while attempting to access Application properties");
                Debug.Log.e(TAG, "Context give to class is not instance of BeloApplication");
            }
            input = m_appContext.getAssets().open(assetFilename);

			Debug.Log.d(TAG, "Byte count available: " + input.available());

			File outFile = m_appContext.getDatabasePath(DB_NAME);

			if (!outFile.exists()) {
				// On first run the databases directory may not exist yet.
				outFile.getParentFile().mkdirs();
                if (!outFile.createNewFile()) {
                    Debug.Log.e(TAG, "Could not create the database file at location: " + outFile.getPath());
                }
			}
			// FileOutputStream truncates the file, so the copy fully replaces any earlier
			// contents. It is written in 1024-byte chunks.
			OutputStream output = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((-1 != (size = input.read(buffer)))) {
				output.write(buffer, 0, size);
			}
			// Close the streams
			output.flush();
			output.close();
			input.close();
		} catch (IOException e) {
			Debug.Log.e(TAG, "ooops... Cannot create database!: " + e.getCause());
			e.printStackTrace();
		}
	}

    @Override
    public SQLiteDatabase getReadableDatabase(){
        // Reads share the single writable connection.
        return getWritableDatabase();
    }

    /**
     * Allow only one connection to the database.
     * @return database
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // A closed connection is reopened, for example after onTerminate().
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = super.getWritableDatabase();
            // onUpgrade ran inside the open above, while the connection still held the deleted
            // file. Reopening attaches it to the freshly copied file.
            if (mReplaced) {
                // Leave the replaced file and open the new copy.
                mReplaced = false;
                super.close();
                mDatabase = super.getWritableDatabase();
            }
        }
        return mDatabase;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		Debug.Log.i(TAG, "DatabaseHelper.onCreate()...");
		LocationTable.onCreate(db);
	}

    /**
     * Close the database and free up the instance.
     * This will allow the database to be possibly
     * recreated if need be during program execution.
     */
    public synchronized void onTerminate() {
        // Clearing mInstance lets getInstance build a new helper. That helper copies the asset
        // again if the file is gone.
        close();                // Close the database
        mInstance = null;
        m_appContext = null;    // Remove the context - just to make sure.
    }

	/**
	 * Replaces the database with a fresh copy from the assets.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The file is deleted while the upgrading connection still has it open. mReplaced makes
		// getWritableDatabase reopen on the new copy.
		deleteDatabase();
        BeloPreferences prefs = BeloApplication.applicationReference.getPreferences();
        // These flags are cleared so they read as unset after the data is replaced.
        prefs.removeKey(BeloPreferences.PREF_KEY_LOCATION_PERMISSION_SET);
        prefs.removeKey(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED);
    	createDatabase();	// Create a new database
    	mReplaced = true;	// getWritableDatabase opens it
	}

	/**
	 * Delete this database.
	 */
	public void deleteDatabase() {
		// Whether the delete succeeded is only logged. A failed delete leaves createDatabase to
		// overwrite the file.
		File outFile = m_appContext.getDatabasePath(DB_NAME);
		if (outFile.exists()) {
			Debug.Log.d(TAG, "Database file:" + DB_NAME + " exists, attempting removal.");
			Debug.Log.d(TAG, outFile.delete() ? "Database found and removed." : "Something went wrong with database delete.");
		}
	}
}

package com.zendatro.weathercastermini.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.content.AsyncTaskLoader;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.util.Debug;

/**
 * 
 * This loader is designed to handle
 * queries that return SQLiteCursor objects
 * 
 */
public class AsyncQueryLoader extends AsyncTaskLoader<SQLiteCursor> {

    public static final String TAG = AsyncQueryLoader.class.getSimpleName();
    
    private String mRawQuery;
    private String[] mSelectionArgs;
    private SQLiteCursor mCursor;
    private DatabaseHelper mDatabaseHelper;
    private OnQueryAsyncDatabaseHandler mQueryHandler;
    private BeloApplication m_appContext;

    /**
     * The application supplies the shared DatabaseHelper. After dispose() clears it, queries must
     * not be run.
     */
    public AsyncQueryLoader(BeloApplication application) {
        super(application);
        m_appContext = application;
    }
    
    /**
     * Close the database and the cursor.
     */
    public void close() {
        Debug.Log.i(TAG, ".close()");
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }
    
    /**
     * Free up anything used during the operation of the loader.
     */
    public void dispose() {
        Debug.Log.i(TAG, ".dispose()");
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        mQueryHandler = null;
        mDatabaseHelper = null;
        mCursor = null;
        m_appContext = null;
    }
    
    @Override
    public SQLiteCursor loadInBackground() {
        Debug.Log.i(TAG, "load in background.");
        // The cursor in use is closed in deliverResult, once this one replaces it.
        SQLiteCursor cursor = queryDatabase(mRawQuery, mSelectionArgs);
        Debug.Log.i(TAG, "cursor should be loaded.");
        return cursor;
    }
    
    /**
     * Query the database.
     * 
     * @param pRawQuery the raw query to be used.
     * @param pSelectionArgs the elements to be used in the query
     * @return a SQLiteCursor.
     */
    public SQLiteCursor queryDatabase(String pRawQuery,
            String[] pSelectionArgs) {
        // The query and args are stored so a later forced load reruns the same query. This runs
        // synchronously on the caller's thread. The cast relies on rawQuery returning an
        // SQLiteCursor.
        mRawQuery = pRawQuery;
        mSelectionArgs = pSelectionArgs;
        mDatabaseHelper = m_appContext.getDatabaseHelper();
        return (SQLiteCursor) mDatabaseHelper.getReadableDatabase().rawQuery(
                mRawQuery, mSelectionArgs);
    }
    
    @Override
    public void onCanceled(SQLiteCursor cursor) {
     // A task was canceled before it completed. Close the orphaned cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    
    @Override
    protected void onReset() {
        // Cancel any running load first, so no new cursor is delivered after the held one is
        // closed.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Close the orphaned cursor
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        // A held cursor is redelivered as is. That is why deliverResult must not close mCursor
        // when it is the same object.
        if (mCursor != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            // If the content has changed or there is no data yet,
            // force a new load.
            forceLoad();
        }
    }

    @Override
    public void deliverResult(SQLiteCursor cursor) {
        Debug.Log.i(TAG, "Deliver results...");
        if (isReset()) {
            // An async query came in while the loader is stopped.
            Debug.Log.i(TAG,
                    "An async query came in while the loader is stopped.");
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return;
        }

        // Release the previous cursor unless it is the one being delivered.
        if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = cursor;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            Debug.Log.i(TAG, "is started.");
            super.deliverResult(cursor);
        }

        // The handler is notified even when the loader is not started, and may receive null.
        if (mQueryHandler != null) {
            Debug.Log.i(TAG, "Notifying query handler.");
            mQueryHandler.onResult(cursor);
        }
    }

    /**
     * Call startLoading.
     * 
     * @param pRawQuery a SQL query as String.
     * @param pSelectionArgs an array of arguments to be used in the query.
     */
    public void queryDatabaseAsync(String pRawQuery,
            String[] pSelectionArgs) {
        // startLoading goes through onStartLoading. The new query only runs when no cursor is held
        // or the content has changed; otherwise the held cursor is delivered.
        mRawQuery = pRawQuery;
        mSelectionArgs = pSelectionArgs;
        startLoading();
    }
    
    /**
     * Sets a query handler.
     * 
     * @param pQueryHandler a query handler.
     */
    public void setOnQueryAsyncDatabaseHandler(OnQueryAsyncDatabaseHandler pQueryHandler) {
        mQueryHandler = pQueryHandler;
    }
    
    /**
     * This is called when a query has returned results.
     */
    public static interface OnQueryAsyncDatabaseHandler {
        public void onResult(Cursor cursor);
    }
    
}

/*
 * Copies bundled database files from the app's assets into its database directory and opens them
 * with SQLCipher for subclasses to query. The constructor runs the copies only while the static
 * flag is false. Each copy is skipped when the version stored under the file name in the
 * "DBPreferences" preferences already matches. Subclasses call openDatabase, read through the
 * protected database field, then call closeDatabase, so the field holds one handle at a time.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DatabaseHelper {

    protected Context context;
    protected SQLiteDatabase database;
    /**
     * Static, so it is shared by every instance in the process. It is set after the first
     * constructor's copies, whether or not each one succeeded.
     */
    private static boolean copied = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public DatabaseHelper(Context ctx) {
        this.context = ctx;
        prefs = context.getSharedPreferences("DBPreferences", Context.MODE_PRIVATE);
        // This single editor is reused by setPrefInt for every commit.
        prefsEditor = prefs.edit();

        if(!copied) {
            Logger.log("Copying Database Called");
            copyBundledDatabases();
            copied = true;
        }
    }

    /**
     * Each file gets its own try, so a failure such as a missing asset is logged and the remaining
     * files are still attempted. Every file is copied at version 1.
     */
    private void copyBundledDatabases() {
        try {
            copyDatabase("data13.mp3", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }

        try {
            copyDatabase("bp.db", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }

        try {
            copyDatabase("bookmarkdictionary.db", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }

        try {
            copyDatabase("bookmarktranslator.db", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }

        try {
            copyDatabase("bookmarkphrasebook.db", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }

        try {
            copyDatabase("tq.db", 1);
        } catch (IOException ex) {
            Logger.log(ex.toString());
        }
    }

    /**
     * Returns 0 for a key never written, so a file with no record differs from version 1 and gets
     * copied.
     */
    private int getPrefInt(String key){
        return prefs.getInt(key, 0);
    }

    private void setPrefInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal: O'Neil becomes
     * O''Neil.
     */
    protected String escapeQuotes(String s){
        return s.replaceAll("'", "''");
    }

    /**
     * The database field must already have been set by openDatabase.
     */
    protected void closeDatabase() {
        database.close();
        Logger.log("Database Closed");
    }

    /**
     * The version is recorded only after the stream loop completes. If the copy throws, the key
     * stays unset and a later call copies again, overwriting the file.
     */
    protected void copyDatabase(String name, int ver) throws IOException {
        if(getPrefInt(name) == ver)
            return;
        Logger.log("Database " + name + " starting copied...");
        // Taken from getDatabasePath, as in openDatabase, so the copy lands where it is opened.
        String dbPath = context.getDatabasePath(name).getPath();
        InputStream assetIn = context.getAssets().open(name);
        Logger.log("DATABASE PATH:  " + dbPath);

        // The parent directory is cut at the last '/'. For example, .../databases/bp.db gives
        // .../databases. mkdir creates only that last level.
        File dbDirectory = new File(dbPath.substring(0, dbPath.lastIndexOf("/")));
        if (!dbDirectory.exists()) {
           dbDirectory.mkdir();
        }
        // try-with-resources closes both the asset stream and the file stream, even when read or
        // write throws.
        try (assetIn; OutputStream dbOutS = new FileOutputStream(dbPath)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Data moves in chunks
            // of up to 1024 bytes.
            while ((length = assetIn.read(buffer)) > 0) {
                dbOutS.write(buffer, 0, length);
            }
            dbOutS.flush();
        }
        setPrefInt(name, ver);
        Logger.log("Database " + name + " Copied Successfully");
    }

    /**
     * Case-insensitive, so "Arabic" and "ARABIC" both match. A null language throws.
     */
    protected boolean isRtlLanguage(String language){
        return  (language.equalsIgnoreCase("arabic") || language.equalsIgnoreCase("hebrew") || language.equalsIgnoreCase("urdu"));
    }

    /**
     * The new handle replaces whatever the database field held. For encrypted files, preKey runs
     * before the passphrase is applied and sets compatibility 3 and 4000 KDF iterations for
     * reading the file. Unencrypted files open with an empty passphrase and no hook.
     */
    protected void openDatabase(String name, boolean encrypted, String pass) {
        SQLiteDatabase.loadLibs(context);
        File dbFile = context.getDatabasePath(name);
        Logger.log("Database Path: " + dbFile.getPath());
        if(encrypted) {
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                @Override
                public void preKey(SQLiteDatabase database) {
                    database.rawExecSQL("PRAGMA cipher_license = 'YOUR_CIPHER_LICENSE'");
                    database.rawExecSQL("PRAGMA cipher_default_compatibility = 3");
                    database.rawExecSQL("PRAGMA cipher_default_kdf_iter = '4000'");
                }

                @Override
                public void postKey(SQLiteDatabase database) {
                }
            };
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), pass, null, SQLiteDatabase.OPEN_READWRITE,
                    hook);
        } else {
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), "", null,
                    SQLiteDatabase.OPEN_READWRITE, null);
        }
        Logger.log("Databased Opened");
    }
}

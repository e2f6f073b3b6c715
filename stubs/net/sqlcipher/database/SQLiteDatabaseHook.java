// Stand-in for SQLCipher's SQLiteDatabaseHook, since SQLCipher's native library cannot load on the JVM.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

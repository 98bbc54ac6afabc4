// Stand-in for the HC-03 SDK's AssetsDatabaseManager (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// opens an SQLite database shipped in the app's assets. a(Context) sets the manager up, b() returns
// it, and a(name) copies assets/name to the app's database folder on first use and opens it
// read-only.
package com.zendatro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class AssetsDatabaseManager {

    private static AssetsDatabaseManager instance;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized void a(Context context) {
        if (instance == null) {
            instance = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    public static synchronized AssetsDatabaseManager b() {
        return instance;
    }

    public synchronized SQLiteDatabase a(String name) {
        SQLiteDatabase database = databases.get(name);
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                return null;
            }
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                BleDevLog.b("AssetsDatabaseManager", "cannot copy asset " + name + ": " + e);
                file.delete();
                return null;
            }
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        databases.put(name, database);
        return database;
    }
}

/*
 * Keeps one Room database per process, built on the first getInstance call and reused afterwards,
 * and declares the two DAO getters that its generated subclass implements.
 */
package com.tv.casting.lg.screenmirroring.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tv.casting.lg.screenmirroring.R;

import dao.DeviceDao;
import dao.MediaDao;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance = null;

    public static synchronized AppDatabase getInstance(final Context context) {
        if (instance == null) {
            // The application context keeps the cached instance from holding an activity. The file
            // is named after the app_name string, and a schema version change with no migration
            // drops all stored data.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, context.getResources().getString(R.string.app_name))
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract MediaDao mediaDao();
    public abstract DeviceDao deviceDao();

}

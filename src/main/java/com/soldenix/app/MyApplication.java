/*
 * Builds the executors, the Room database and the repository once, when the process starts, and
 * hands them to the app's components. It also supplies WorkManager's configuration on demand.
 */
package com.soldenix.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.work.Configuration;

import com.soldenix.app.db.AppDatabase;

import data.AppExecutors;
import data.AppRepository;

/**
 * Holds the app's database, executors and repository.
 */
public class MyApplication extends Application implements Configuration.Provider {

    private AppExecutors appExecutors;
    private AppRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        appExecutors = new AppExecutors();
        // Building does not open the database; Room opens it on first use.
        AppDatabase database = Room.databaseBuilder(this, AppDatabase.class, "app_database.db").build();
        repository = new AppRepository(database, appExecutors);
    }

    public AppExecutors getAppExecutors() {
        return appExecutors;
    }

    public AppRepository getRepository() {
        return repository;
    }

    /** The repository, which holds the database. */
    public AppRepository getAppComponent() {
        // The same instance that getRepository returns.
        return repository;
    }

    /**
     * WorkManager starts on first use with the default configuration: the library's own start-up
     * provider is not in the manifest.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}

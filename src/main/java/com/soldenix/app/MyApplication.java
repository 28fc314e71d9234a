package com.soldenix.app;

import android.app.Application;

import androidx.room.Room;

import com.soldenix.app.db.AppDatabase;

import data.AppExecutors;
import data.AppRepository;

/**
 * Holds the app's database, executors and repository.
 */
public class MyApplication extends Application {

    private AppExecutors appExecutors;
    private AppRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        appExecutors = new AppExecutors();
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
        return repository;
    }
}

/*
 * Room access to the home screen tab definitions in category_modules, read back in sortOrder.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.CategoryModule;

/**
 * The home screen tabs.
 */
@Dao
public interface ModuleDao {

    @Query("SELECT * FROM category_modules ORDER BY sortOrder")
    List<CategoryModule> getAll();

    /**
     * Plain insert: a conflicting key aborts the whole list.
     */
    @Insert
    void insertAll(List<CategoryModule> modules);

    @Query("DELETE FROM category_modules")
    void deleteAll();
}

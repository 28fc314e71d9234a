/*
 * Room access to the muv tab definitions in muv_categories, read in sortOrder or by module.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.category.MuvCategory;

/**
 * The muv module's tabs.
 */
@Dao
public interface MuvCategoryDao {

    @Query("SELECT * FROM muv_categories ORDER BY sortOrder")
    List<MuvCategory> getAll();

    /**
     * LIMIT 1 takes the first row if several share moduleId; null when none match.
     */
    @Query("SELECT * FROM muv_categories WHERE moduleId = :moduleId LIMIT 1")
    MuvCategory getByModuleId(int moduleId);

    @Insert
    void insertAll(List<MuvCategory> categories);

    @Query("DELETE FROM muv_categories")
    void deleteAll();
}

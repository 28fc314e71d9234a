/*
 * Room access to the mub tab definitions in mub_categories, read in sortOrder or looked up by the
 * module they belong to.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.category.MubCategory;

/**
 * The mub module's tabs.
 */
@Dao
public interface MubCategoryDao {

    @Query("SELECT * FROM mub_categories ORDER BY sortOrder")
    List<MubCategory> getAll();

    /**
     * No LIMIT: if several rows share moduleId, Room returns the first one read; null when none
     * match.
     */
    @Query("SELECT * FROM mub_categories WHERE moduleId = :moduleId")
    MubCategory getByModuleId(int moduleId);

    @Insert
    void insertAll(List<MubCategory> categories);

    @Query("DELETE FROM mub_categories")
    void deleteAll();
}

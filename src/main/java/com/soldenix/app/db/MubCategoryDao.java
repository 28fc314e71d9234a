package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.category.Category;

/**
 * The mub module's tabs.
 */
@Dao
public interface MubCategoryDao {

    @Query("SELECT * FROM mub_categories ORDER BY sortOrder")
    List<Category> getAll();

    @Query("SELECT * FROM mub_categories WHERE moduleId = :moduleId")
    Category getByModuleId(int moduleId);

    @Insert
    void insertAll(List<Category> categories);

    @Query("DELETE FROM mub_categories")
    void deleteAll();
}

/*
 * Room access to sub_modules, the video module's tab definitions, filtered by type and read in
 * sortOrder.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import modules.SubModuleEntry;

/**
 * The video module's tabs.
 */
@Dao
public interface SubModuleDao {

    /** type is "sub_module_video" or "sub_module_youtube". */
    @Query("SELECT * FROM sub_modules WHERE type = :type ORDER BY sortOrder")
    List<SubModuleEntry> getByType(String type);

    /**
     * Every type together, still in sortOrder.
     */
    @Query("SELECT * FROM sub_modules ORDER BY sortOrder")
    List<SubModuleEntry> getAll();

    /**
     * Null when no sub-module has this id.
     */
    @Query("SELECT * FROM sub_modules WHERE id = :id")
    SubModuleEntry getById(int id);

    /**
     * Plain insert: a conflicting key aborts the whole list.
     */
    @Insert
    void insertAll(List<SubModuleEntry> subModules);

    @Query("DELETE FROM sub_modules")
    void deleteAll();
}

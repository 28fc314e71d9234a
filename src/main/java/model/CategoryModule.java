package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tab of the home screen: one feed (feedId above 0) or a category of feeds (catId), in the
 * order of sortOrder.
 */
@Entity(tableName = "category_modules")
public class CategoryModule {
    @PrimaryKey
    public int id;
    public int sortOrder;
    public String title;
    public int feedId;
    public int catId;
    public boolean isCategory;
    public boolean isRefreshCategory;
}

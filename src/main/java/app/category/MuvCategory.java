/*
 * Room row of the muv_categories table, one per tab, keyed by its own id, while moduleId is a
 * plain column that several rows may share.
 */
package app.category;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tab of the muv module: its module id (also its id, which keys the module's paging), the label
 * or category id it lists, its title, and the source its posts come from ("blogger" or
 * "wordpress", with the API url).
 */
@Entity(tableName = "muv_categories")
public class MuvCategory {
    @PrimaryKey
    public int id;
    public int moduleId;
    public int sortOrder;
    public String categoryId;
    public String title;
    public String source;
    public String apiUrl;
}

/*
 * Room row of the mub_categories table, one per tab; moduleId is the primary key, so each module
 * id holds a single row and a second row with the same id clashes with it.
 */
package app.category;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tab of the mub module: its module id, the label or category id it lists, its title and
 * layout (1 = video list, anything else = grid), and the source its posts come from ("blogger"
 * or "wordpress", with the API url).
 */
@Entity(tableName = "mub_categories")
public class MubCategory {
    @PrimaryKey
    public int moduleId;
    public int sortOrder;
    public String categoryId;
    public String title;
    public int layoutType;
    public String source;
    public String apiUrl;
}

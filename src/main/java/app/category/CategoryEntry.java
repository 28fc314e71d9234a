package app.category;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tab of the muv module: its module id, the label or category id it lists, its title, and the
 * source its posts come from ("blogger" or "wordpress", with the API url).
 */
@Entity(tableName = "muv_categories")
public class CategoryEntry {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int moduleId;
    public String categoryId;
    public String title;
    public String source;
    public String apiUrl;
}

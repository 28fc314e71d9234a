/*
 * Room entity whose id is supplied rather than generated and equals the owning sub-module's id, so
 * each sub-module has at most one stored channel or playlist row.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The details of a YouTube channel or playlist that a "sub_module_youtube" sub-module lists
 * (id = the sub-module's id, the kind id), as the API gives them.
 */
@Entity(tableName = "youtube_kinds")
public class YoutubeKind {
    @PrimaryKey
    public int id;
    public String uniqueId;
    public String title;
    public String description;
    public String thumbnail;
}

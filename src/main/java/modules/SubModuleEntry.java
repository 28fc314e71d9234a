/*
 * Room entity for video-module tabs. id is supplied, not generated. The type string decides which
 * other columns matter: source and categoryId for sub_module_video, uniqueId and isChannel for
 * sub_module_youtube. isChannel is an int flag holding 1 or 0.
 */
package modules;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tab of the video module. type "sub_module_video" lists posts of a blog or site (source
 * "blogger" or "wordpress", apiUrl, categoryId = label or category id); type "sub_module_youtube"
 * lists the videos of a YouTube channel (isChannel 1) or playlist (isChannel 0) whose id is
 * uniqueId, through the API at apiUrl; its id is the kind id of the YouTube lists.
 */
@Entity(tableName = "sub_modules")
public class SubModuleEntry {
    @PrimaryKey
    public int id;
    public int sortOrder;
    public String type;
    public String title;
    public String source;
    public String apiUrl;
    public String categoryId;
    public String uniqueId;
    public int isChannel;
}

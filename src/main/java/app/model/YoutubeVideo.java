package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Width and height stay zero until set; caption starts null.
 * Stored as a YouTube video of a kind (a channel or playlist, kindId), in the order the API
 * listed it; videoId is the YouTube video id, url its watch url, thumbnail with width and height
 * its picture, caption the channel title.
 */
@Entity(tableName = "youtube_videos")
public class YoutubeVideo extends BaseContent {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int kindId;
    public String videoId;
    public int width;
    public int height;
    public String caption;

}

/*
 * Holds data and no logic; every field stays null until set.
 */
package data;

/**
 * One subtitle track of a stream: its language code, display name and file URL.
 */
public class Subtitle {
    public String languageCode;
    public String name;
    public String url;
}

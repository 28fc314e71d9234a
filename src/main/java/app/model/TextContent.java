/*
 * Adds a summary field to the base content fields; it starts as an empty string, not null.
 */
package app.model;

public class TextContent extends BaseContent{
    public String summary = "";
}

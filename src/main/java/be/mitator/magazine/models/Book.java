/*
 * Jackson model of a magazine's book.json: Jackson fills the private fields from the matching JSON
 * keys, and ignoreUnknown skips keys not declared here, such as version.
 */
package be.mitator.magazine.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A magazine's book.json. contents lists its pages in reading order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Book {
    private String title, description, date, cover, background;
    /**
     * JSON arrays of strings; the contents entries are file names relative to the magazine's
     * folder.
     */
    private String[] author, contents;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCover() {
        return cover;
    }

    public String getBackground() {
        return background;
    }

    public String[] getAuthor() {
        return author;
    }

    public String[] getContents() {
        return contents;
    }
}

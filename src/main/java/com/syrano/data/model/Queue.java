/*
 * A feed post stored as a Room entity, with private fields behind bean-style getters and setters
 * that Room uses to read and write columns. The attachment and tag lists go through Converters as
 * JSON. bookmarked and listed are stored as 0 or 1, the values that QueueDao's queries test and
 * toggle.
 */
package com.syrano.data.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Objects;

/**
 * A post of the feed, as the server sends it and as Room keeps it.
 */
@Entity(tableName = "queue")
public class Queue {
    @PrimaryKey
    @NonNull
    private String _id = "";
    private String post_desc;
    private String post_time;
    private String post_loc;
    private String bg_colour;
    private List<Attachments> attachments;
    private List<String> tags;
    private String actionButton;
    /**
     * Flipped only in the database by QueueDao.toggleBookmark; replaceFeed never deletes a row
     * with this set.
     */
    private boolean bookmarked;
    /** In the feed: the server listed it for the picked channels (a saved post may stay only for the saved screen). */
    private boolean listed;

    @NonNull
    public String get_id() { return _id; }
    public void set_id(@NonNull String _id) { this._id = _id; }
    public String getPost_desc() { return post_desc; }
    public void setPost_desc(String post_desc) { this.post_desc = post_desc; }
    public String getPost_time() { return post_time; }
    public void setPost_time(String post_time) { this.post_time = post_time; }
    public String getPost_loc() { return post_loc; }
    public void setPost_loc(String post_loc) { this.post_loc = post_loc; }
    public String getBg_colour() { return bg_colour; }
    public void setBg_colour(String bg_colour) { this.bg_colour = bg_colour; }
    public List<Attachments> getAttachments() { return attachments; }
    public void setAttachments(List<Attachments> attachments) { this.attachments = attachments; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getActionButton() { return actionButton; }
    public void setActionButton(String actionButton) { this.actionButton = actionButton; }
    public boolean getBookmarked() { return bookmarked; }
    public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }
    public boolean getListed() { return listed; }
    public void setListed(boolean listed) { this.listed = listed; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Queue)) return false;
        Queue q = (Queue) o;
        // listed is left out, so two posts that differ only in being listed compare equal.
        // bookmarked is included, so toggling a bookmark makes them differ.
        return bookmarked == q.bookmarked && _id.equals(q._id) && Objects.equals(post_desc, q.post_desc)
                && Objects.equals(post_time, q.post_time) && Objects.equals(post_loc, q.post_loc)
                && Objects.equals(bg_colour, q.bg_colour) && Objects.equals(attachments, q.attachments)
                && Objects.equals(tags, q.tags) && Objects.equals(actionButton, q.actionButton);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal posts hash alike.
        return Objects.hash(_id, post_desc, post_time, post_loc, bg_colour, attachments, tags, actionButton, bookmarked);
    }
}

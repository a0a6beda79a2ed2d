/*
 * Plain holder for one comment's author name and text, filled through setters and read by
 * CommentsAdapter.
 */
package com.ralbelio.jokes.data;

public class CommentItem {
    private String name, comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One comment, filled field by field by JSONCommentDeserializer.
 */
public class CommentEntity {

    private int id;
    private String body;
    /**
     * The comment's creation date, as the text received.
     */
    private String data;
    private String username;

    public void setBody(String body) {
        this.body = body;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Listener for comment actions on a social post.
 */
public interface SocialPostInfoActivityListener {

    void onUpdateList();

    void onSendComment();

    /**
     * Needs both the id and the current text; deletion needs only the id.
     */
    void onEnterInEditMode(String idComment, String comment);

    void onDeleteComment(String idComment);

}

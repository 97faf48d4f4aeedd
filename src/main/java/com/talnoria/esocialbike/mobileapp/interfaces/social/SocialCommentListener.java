/*
 * Callbacks through which a comment view reports entering edit mode and sending, editing, undoing
 * or deleting a comment.
 */
package com.talnoria.esocialbike.mobileapp.interfaces.social;

public interface SocialCommentListener {
    void onEditModeEnabled();
    void onSendComment(String comment, String socialPostId);
    void onEditComment(String commentId, String comment);
    void onUndoComment();
    void onDeleteComment(String commentId);

}

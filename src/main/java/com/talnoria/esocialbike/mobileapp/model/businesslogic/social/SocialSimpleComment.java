package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

/**
 * Class containing the structure of comment of a social post
 * 
 *
 */
public class SocialSimpleComment {
	
	/** URL to image of author **/
	private String urlAuthorImage;
	/** Username of comment author **/
	private String authorUsername;
	/** Comment text **/
	private String comment;
	/** Date when comment has been shared **/
	private long commentTime;
	/** User ID **/
	private String userId;
	/** Comment ID **/
	private final String commentId;

    /**
     * Creates a new SocialSimpleComment
     * @param userId id of the user
     * @param commentId id of comment
     * @param urlAuthorImage Url of the imagee of author post
     * @param authorUsername Username of comment author
     * @param comment Comment text
     * @param commentTime Date when comment has been shared
     */
	public SocialSimpleComment(String userId, String commentId, String urlAuthorImage, String authorUsername, String comment,
                               long commentTime) {
		// userId comes before commentId and both are Strings, so swapping them compiles without
		// error.
		super();
		this.urlAuthorImage = urlAuthorImage;
		this.authorUsername = authorUsername;
		this.comment = comment;
		// commentTime is a long kept as given; no unit conversion happens here.
		this.commentTime = commentTime;
		this.userId = userId;
		// commentId is final and has no setter, so it is fixed once constructed. Every other field
		// can change through its setter.
		this.commentId = commentId;
	}

    /**
     * Returns username of the author
     * @return Username of the author
     */
	public String getAuthorUsername() {
		return authorUsername;
	}

    /**
     * Returns comment
     * @return Descripton of the comment
     */
	public String getComment() {
		return comment;
	}

    /**
     * Returns id of comment
     * @return Id of comment
     */
	public String getCommentId() {
		return commentId;
	}

    /**
     * Returns time of comment share
     * @return Time of share
     */
	public long getCommentTime() {
		return commentTime;
	}

    /**
     * Returns url of user image
     * @return Url of user image
     */
	public String getUrlAuthorImage() {
		return urlAuthorImage;
	}

    /**
     * Returns user id
     * @return User id
     */
	public String getUserId() {
		return userId;
	}

    /**
     * Sets username of author
     * @param authorUsername Username of author
     */
	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}

    /**
     * Sets comment text
     * @param comment Comment text
     */
	public void setComment(String comment) {
		this.comment = comment;
	}

    /**
     * Sets time of share of comment
     * @param commentTime Time of share
     */
	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

    /**
     * Sets url of user image
     * @param urlAuthorImage Url of user image
     */
	public void setUrlAuthorImage(String urlAuthorImage) {
		this.urlAuthorImage = urlAuthorImage;
	}

    /**
     * Sets user id
     * @param userId User id
     */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

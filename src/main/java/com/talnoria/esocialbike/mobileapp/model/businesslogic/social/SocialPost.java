package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;

/**
 * 
 * Model class to represent a Social Post
 *
 */
public class SocialPost {
	
	/** Post Id **/
	private String id;
	
	/** Author id **/
	private String authorId;
	
	/** Post author Image Link **/
	private String authorImageLink;
	
	/** Post author username **/
	private String authorUsername;
	
	/** Post description string **/
	private String postDescription;
	
	/** Link to post image **/
	private String postImageLink;
	
	/** Number of comments **/
	private int numberOfComments;
	
	/** Number of likes **/
	private int numberOfLikes;
	
	/** If user has already left a like **/
	private boolean alreadyLiked;
	
	/** If user has already left a comment **/
	private boolean alreadyCommented;
	
	/** Date when post has been shared **/
	private long shareTime;
	
	/** Post content type **/
	private SocialContentBean.ContentType type;

	/**
	 * Constructor for SocialPost
	 * @param id Post id
	 * @param authorId Author id
	 * @param authorImageLink Post author Image Link
	 * @param authorUsername Post author Username
	 * @param postDescription Post description
	 * @param postImageLink Link to post image
	 * @param numberOfComments Number of comments
	 * @param numberOfLikes Number of likes
	 * @param alreadyLiked If user has already liked
	 * @param alreadyCommented If user has already commented
	 * @param shareTime Date when post has been shared
	 * @param type Content Type
	 */
	@SuppressWarnings("SameParameterValue")
	public SocialPost(String id, String authorId, String authorImageLink, String authorUsername, String postDescription, String postImageLink,
                      int numberOfComments, int numberOfLikes, boolean alreadyLiked, boolean alreadyCommented, long shareTime, SocialContentBean.ContentType type) {
		// Six String parameters come first, so swapped arguments compile silently. authorId is the
		// second argument even though it is assigned last.
		super();
		this.id = id;
		this.authorImageLink = authorImageLink;
		this.authorUsername = authorUsername;
		this.postDescription = postDescription;
		this.postImageLink = postImageLink;
		this.numberOfComments = numberOfComments;
		// Counts are stored as given with no range check. The setters replace them outright rather
		// than adjust them.
		this.numberOfLikes = numberOfLikes;
		// The flags and the counts are set independently; nothing here keeps numberOfLikes in step
		// with alreadyLiked.
		this.alreadyLiked = alreadyLiked;
		this.alreadyCommented = alreadyCommented;
		// shareTime is a long stored as given; no unit or time zone is applied here.
		this.shareTime = shareTime;
		// type may be null; it is stored without a check, as are all reference arguments.
		this.type = type;
		this.authorId = authorId;
	}

    /**
     * Returns author id
     * @return Id of author of post
     */
	public String getAuthorId() {
		return authorId;
	}

    /**
     * Returns post author image link
     * @return Link to author image
     */
	public String getAuthorImageLink() {
		// Links are kept as the raw strings given; none is parsed or checked here.
		return authorImageLink;
	}

    /**
     * Returns username of author
     * @return Username of author
     */
	public String getAuthorUsername() {
		return authorUsername;
	}

    /**
     * Returns post id
     * @return Id of post
     */
	public String getId() {
		// id has a setter too, so a post's id can change after construction.
		return id;
	}

    /**
     * Returns number of comments
     * @return Number of comments
     */
	public int getNumberOfComments() {
		return numberOfComments;
	}

    /**
     * Returns number of likes
     * @return Number of likes
     */
	public int getNumberOfLikes() {
		return numberOfLikes;
	}

    /**
     * Returns post description
     * @return Descripton of post
     */
	public String getPostDescription() {
		return postDescription;
	}

    /**
     * Returns link to post image
     * @return Link to post image
     */
	public String getPostImageLink() {
		return postImageLink;
	}

    /**
     * Returns time of post share
     * @return Time of share
     */
	public long getShareTime() {
		return shareTime;
	}

    /**
     * Returns type of content
     * @return Type of content
     */
	public SocialContentBean.ContentType getType() {
		return type;
	}

    /**
     * Returns if user has already commented
     * @return True if the user has already commented
     */
	public boolean isAlreadyCommented() {
		return alreadyCommented;
	}

    /**
     * Returns if user has already liked the post
     * @return True if user has already liked
     */
	public boolean isAlreadyLiked() {
		// Returns only the stored flag; it is not derived from numberOfLikes.
		return alreadyLiked;
	}

    /**
     * Sets if user has already commented
     * @param alreadyCommented True if user has already commented
     */
	public void setAlreadyCommented(boolean alreadyCommented) {
		this.alreadyCommented = alreadyCommented;
	}

    /**
     * Sets if user has already liked
     * @param alreadyLiked True if user has already liked
     */
	public void setAlreadyLiked(boolean alreadyLiked) {
		this.alreadyLiked = alreadyLiked;
	}

    /**
     * Sets user id
     * @param authorId User id
     */
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

    /**
     * Sets link to user image
     * @param authorImageLink Link to user image
     */
	public void setAuthorImageLink(String authorImageLink) {
		this.authorImageLink = authorImageLink;
	}

    /**
     * Sets username of author
     * @param authorUsername Username of author
     */
	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}

    /**
     * Sets id of post
     * @param id Id of post
     */
	public void setId(String id) {
		this.id = id;
	}

    /**
     * Sets number of comments
     * @param numberOfComments Number of comments
     */
	public void setNumberOfComments(int numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

    /**
     * Sets number of likes
     * @param numberOfLikes Number of likes
     */
	public void setNumberOfLikes(int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;
	}

    /**
     * Sets post's description
     * @param postDescription Description of post
     */
	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}

    /**
     * Sets post's image link
     * @param postImageLink Link to post's image
     */
	public void setPostImageLink(String postImageLink) {
		this.postImageLink = postImageLink;
	}

    /**
     * Sets time of post share
     * @param shareTime Time of share
     */
	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}

    /**
     * Sets type of content
     * @param type Type of content
     */
	public void setType(SocialContentBean.ContentType type) {
		this.type = type;
	}

}

package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

/**
 * 
 * Model class to represent a simple user
 *
 */
@SuppressWarnings("SameParameterValue")
public class SocialSimpleUser {

    /**
     * ID of the user
     */
    private String userId;

    /**
     * URL that holds the profile picture
     */
    private String urlImage;

    /**
     * First name of the user
     */
    private String name;

    /**
     * Last name of the user
     */
    private String surname;

    /**
     * True if the user is followed, false otherwise
     */
    private boolean following;

    /**
     * Creates a new SocialSimpleUser
     * @param userId ID of the user
     * @param urlImage URL that holds the profile picture
     * @param name User's first name
     * @param surname User's last name
     * @param following True if the user is followed
     */
    public SocialSimpleUser(String userId, String urlImage, String name, String surname, boolean following) {
        // Arguments are stored as given with no null or empty check. userId, urlImage, name and
        // surname are all Strings, so the compiler does not catch a wrong order.
        this.userId = userId;
        this.urlImage = urlImage;
        this.name = name;
        this.surname = surname;
        // following is a plain flag; setFollowing overwrites it without any other update here.
        this.following = following;
    }

    /**
     * Returns the user's first name
     * @return User's first name
     */
    public String getName() {
        // name and surname are kept separate; nothing here joins them into a display name.
        return name;
    }

    /**
     * Returns the user's last name
     * @return User's last name
     */
    public String getSurname() {
        return surname;
    }

    /**
     * Returns the URL of the profile picture
     * @return URL of the profile picture
     */
    public String getUrlImage() {
        return urlImage;
    }

    /**
     * Returns the user ID
     * @return User ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns if the user is being followed
     * @return True if the user is followed
     */
    public boolean isFollowing() {
        return following;
    }

    /**
     * Sets if the user is being followed
     * @param following True if the user is being followed
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Sets the user's first name
     * @param name User's first name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the user's last name
     * @param surname User's last name
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Sets the URL of the profile picture
     * @param urlImage URL of the profile picture
     */
    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * Sets the ID of the user
     * @param userId ID of the user
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

}

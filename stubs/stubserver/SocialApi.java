// Stand-in for the app's own backend: social feed, likes, comments, follows, user search, videos.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class SocialApi {

    /**
     * Notification types: like, comment and new follower (outside the bike alarm types 7-11 of
     * the push messages), follow request (17, as the push message).
     */
    static final int NOTIFY_LIKE = 1;
    static final int NOTIFY_COMMENT = 2;
    static final int NOTIFY_FOLLOW = 3;
    static final int NOTIFY_FOLLOW_REQUEST = 17;

    private final Store store;

    SocialApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("socialContentList", "GET", this::contents);
        s.on("exploreFriend_list", "GET", this::contents);
        s.on("explorePopular_list", "GET", this::popular);
        s.on("socialContent", "GET", this::content);
        s.on("socialContent", "POST,PUT", this::shareContent);
        s.on("contentsSet_share", "POST,PUT", this::shareContent);
        s.on("socialLike", "GET", this::likes);
        s.on("socialLike", "POST,PUT", c -> like(c, null));
        s.on("socialLike", "DELETE", c -> like(c, false));
        s.on("contentsSet_likes", "POST,PUT", c -> like(c, true));
        s.on("contentsRemove_likes", "POST,PUT,DELETE", c -> like(c, false));
        s.on("socialCommentList", "GET", this::comments);
        s.on("socialComment", "GET", this::comments);
        s.on("socialComment", "POST", this::addComment);
        s.on("contentsSet_comments", "POST,PUT", this::addComment);
        s.on("socialComment", "PUT", this::editComment);
        s.on("socialComment", "DELETE", this::deleteComment);
        s.on("contentsRemove_comments", "POST,PUT,DELETE", this::deleteComment);
        s.on("socialFollow", "GET", this::followList);
        s.on("socialFollow", "POST,PUT", c -> follow(c, null));
        s.on("socialSetFollow", "POST,PUT", c -> follow(c, null));
        s.on("personal_pageSave_following", "POST,PUT", c -> follow(c, true));
        s.on("personal_pageDelete_followed", "POST,PUT,DELETE", c -> follow(c, false));
        s.on("user_follow_approval", "POST,PUT", this::approve);
        s.on("social_user", "GET,POST", c -> search(c, null));
        s.on("personal_pageGet_all_users", "GET,POST", c -> search(c, false));
        s.on("personal_pageGet_fb_users", "GET,POST", c -> search(c, true));
        s.on("personal_pageBlock", "POST,PUT", c -> block(c, true));
        s.on("personal_pageUnblock", "POST,PUT,DELETE", c -> block(c, false));
        s.on("blacklist", "GET", this::blacklist);
        s.on("videoChannelList", "GET", this::videos);
        s.on("share_fb_url", "GET", this::sharePage);
        s.on("share_image_url", "GET", c -> Reply.bytes(Media.PNG, Media.png(c.str("image", "imageName", "name"))));
    }

    static Store.Content share(Store store, String authorId, String type, String resourceId, String description) {
        Store.Content content = new Store.Content(store.newContentId(), authorId, type, resourceId, description,
                System.currentTimeMillis() / 1000);
        store.contents.put(content.id, content);
        return content;
    }

    //----------------------------------------------------------------------------------------------
    //    Contents
    //----------------------------------------------------------------------------------------------

    private JsonObject contentJson(Store.Content content, String viewerId) {
        Store.User author = store.user(content.authorId);
        boolean commented = false;
        for (Store.Comment comment : content.comments) {
            commented |= comment.userId.equals(viewerId);
        }
        return Json.obj("contentId", content.id, "authorId", content.authorId, "likes", content.likes.size(),
                "comments", content.comments.size(), "imageLink", author == null ? null : Store.userImageUrl(author),
                "contentImageLink", contentImage(content), "contentDescription", content.description,
                "contentType", content.type, "shareTime", content.shareTime,
                "firstname", author == null ? null : Json.str(author.profile, "firstname"),
                "surname", author == null ? null : Json.str(author.profile, "surname"),
                "like", content.likes.contains(viewerId), "comment", commented, "resourceId", content.resourceId);
    }

    private String contentImage(Store.Content content) {
        if ("ROUTE".equals(content.type)) {
            try {
                Store.Route route = store.routes.get(Integer.parseInt(content.resourceId));
                if (route != null) {
                    return RouteApi.mapImageUrl(route);
                }
            } catch (NumberFormatException ignored) {
                // not a route id: generic picture below
            }
        } else if ("BIKE".equals(content.type) || "NEW_BIKE".equals(content.type)) {
            Store.Bike bike = store.bike(content.resourceId);
            if (bike != null) {
                return Store.imageUrl(store.modelImage(bike));
            }
        }
        return ServerPaths.ROOT + "/img/content/" + content.id + ".png";
    }

    /**
     * With authorId: that author's posts; without: the feed (own posts and those of followed
     * users). Newest first; offset / limit are the 1-based first and last item.
     */
    private Reply contents(Call c) {
        String viewerId = c.callerId();
        String authorId = c.str("authorId");
        Store.User viewer = store.user(viewerId);
        List<Store.Content> list = new ArrayList<>();
        for (Store.Content content : store.contents.values()) {
            if (authorId != null ? content.authorId.equals(authorId)
                    : content.authorId.equals(viewerId) || (viewer != null && viewer.following.contains(content.authorId))) {
                list.add(content);
            }
        }
        list.sort((a, b) -> Long.compare(b.shareTime, a.shareTime));
        return contentPage(c, list, viewerId);
    }

    private Reply popular(Call c) {
        List<Store.Content> list = new ArrayList<>(store.contents.values());
        list.sort((a, b) -> b.likes.size() != a.likes.size() ? b.likes.size() - a.likes.size()
                : Long.compare(b.shareTime, a.shareTime));
        return contentPage(c, list, c.callerId());
    }

    private Reply contentPage(Call c, List<Store.Content> list, String viewerId) {
        JsonArray items = new JsonArray();
        for (Store.Content content : page(c, list, "offset", "limit")) {
            items.add(contentJson(content, viewerId));
        }
        return Reply.json(Json.obj("totalItems", list.size(), "list", items));
    }

    /**
     * The items from the 1-based start index to the end index (both included); without them the
     * first 20.
     */
    static <T> List<T> page(Call c, List<T> list, String startName, String endName) {
        Integer start = c.integer(startName, "page", "offset", "start");
        Integer end = c.integer(endName, "pageSize", "limit", "end");
        int from = start == null ? 0 : Math.max(0, start - 1);
        int to = end == null || end <= from ? from + 20 : end;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(to, list.size())));
    }

    /** One post, under "contentDetail". */
    private Reply content(Call c) {
        Store.Content content = store.contents.get(c.str("contentId", "id"));
        return content == null ? Reply.status(404)
                : Reply.json(Json.obj("contentDetail", contentJson(content, c.callerId())));
    }

    /**
     * Shares a route (resource = route id) or a bike (resource = bike serial or id). Answers with
     * an empty body.
     */
    private Reply shareContent(Call c) {
        String userId = c.userId();
        if (store.user(userId) == null) {
            return Reply.status(404);
        }
        String resourceId = c.str("resourceId", "key", "routeId", "bikeSerial");
        if (resourceId == null) {
            return Reply.status(400);
        }
        String type = c.str("contentType");
        String description = c.str("description", "contentDescription");
        if (type == null) {
            String t = c.str("type");
            if (t != null && isContentType(t)) {
                type = t;
            } else if (description == null) {
                description = t;
            }
        }
        if (type == null) {
            Store.Route route = null;
            try {
                route = store.routes.get(Integer.parseInt(resourceId));
            } catch (NumberFormatException ignored) {
                // not a route id
            }
            type = (route == null || !route.ownerId.equals(userId)) && store.bike(resourceId) != null ? "BIKE" : "ROUTE";
        }
        share(store, userId, type.toUpperCase(Locale.ROOT), resourceId, description);
        return Reply.empty();
    }

    private static boolean isContentType(String t) {
        String u = t.toUpperCase(Locale.ROOT);
        return u.equals("ROUTE") || u.equals("BIKE") || u.equals("NEW_BIKE") || u.equals("ACHIEVEMENT");
    }

    //----------------------------------------------------------------------------------------------
    //    Likes and comments
    //----------------------------------------------------------------------------------------------

    /**
     * Adds (true), removes (false) or toggles (null: "like" / "alreadyLiked" decide) the caller's
     * like.
     */
    private Reply like(Call c, Boolean add) {
        Store.Content content = store.contents.get(c.str("contentId", "id"));
        String userId = c.userId();
        if (content == null || store.user(userId) == null) {
            return Reply.status(404);
        }
        boolean on;
        if (add != null) {
            on = add;
        } else if (c.bool("like") != null) {
            on = c.bool("like");
        } else if (c.bool("alreadyLiked") != null) {
            on = !c.bool("alreadyLiked");
        } else {
            on = !content.likes.contains(userId);
        }
        if (on && content.likes.add(userId) && !content.authorId.equals(userId)) {
            store.notify(content.authorId, NOTIFY_LIKE, store.user(userId).name() + " likes your post", userId,
                    content.id);
        } else if (!on) {
            content.likes.remove(userId);
        }
        return Reply.empty();
    }

    private Reply likes(Call c) {
        Store.Content content = store.contents.get(c.str("contentId", "id"));
        if (content == null) {
            return Reply.status(404);
        }
        String viewerId = c.callerId();
        List<String> ids = new ArrayList<>(content.likes);
        JsonArray items = new JsonArray();
        for (String id : page(c, ids, "page", "pageSize")) {
            Store.User u = store.user(id);
            if (u != null) {
                items.add(Json.obj("userId", u.id, "firstname", Json.str(u.profile, "firstname"),
                        "surname", Json.str(u.profile, "surname"), "imageLink", Store.userImageUrl(u),
                        "following", store.follows(viewerId, u.id)));
            }
        }
        return Reply.json(Json.obj("totalItems", ids.size(), "list", items));
    }

    /** A comment with the keys of SocialCommentBean and of CommentEntity; times in seconds. */
    private JsonObject commentJson(Store.Comment comment) {
        Store.User u = store.user(comment.userId);
        return Json.obj("commentId", String.valueOf(comment.id), "userId", comment.userId,
                "firstname", u == null ? null : Json.str(u.profile, "firstname"),
                "surname", u == null ? null : Json.str(u.profile, "surname"),
                "imageLink", u == null ? null : Store.userImageUrl(u), "commentText", comment.body,
                "creationTimestamp", comment.time / 1000, "updateTimestamp", comment.updated / 1000,
                "id", comment.id, "body", comment.body, "creationDate", String.valueOf(comment.time / 1000),
                "username", u == null ? "" : u.name());
    }

    private Reply comments(Call c) {
        Store.Content content = store.contents.get(c.str("contentId", "id"));
        if (content == null) {
            return Reply.status(404);
        }
        JsonArray items = new JsonArray();
        for (Store.Comment comment : page(c, content.comments, "page", "pageSize")) {
            items.add(commentJson(comment));
        }
        return Reply.json(Json.obj("totalItems", content.comments.size(), "list", items));
    }

    private Reply addComment(Call c) {
        Store.Content content = store.contents.get(c.str("contentId", "id"));
        String userId = c.userId();
        String body = c.str("body", "comment", "text", "message");
        if (content == null || store.user(userId) == null) {
            return Reply.status(404);
        }
        if (body == null) {
            return Reply.status(400);
        }
        if (c.str("commentId") != null) {
            return editComment(c);
        }
        Store.Comment comment = new Store.Comment(store.newCommentId(), userId, body, System.currentTimeMillis());
        content.comments.add(comment);
        if (!content.authorId.equals(userId)) {
            store.notify(content.authorId, NOTIFY_COMMENT, store.user(userId).name() + " commented your post",
                    userId, content.id);
        }
        return Reply.json(commentJson(comment));
    }

    private Store.Comment findComment(Call c) {
        Integer id = c.integer("commentId", "id");
        for (Store.Content content : store.contents.values()) {
            for (Store.Comment comment : content.comments) {
                if (id != null && comment.id == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    private Reply editComment(Call c) {
        Store.Comment comment = findComment(c);
        String body = c.str("body", "comment", "text", "message");
        if (comment == null) {
            return Reply.status(404);
        }
        if (!comment.userId.equals(c.callerId()) && !comment.userId.equals(c.userId())) {
            return Reply.status(401);
        }
        if (body == null) {
            return Reply.status(400);
        }
        comment.body = body;
        comment.updated = System.currentTimeMillis();
        return Reply.json(commentJson(comment));
    }

    /**
     * Deletes a comment: its writer or the author of the post may.
     */
    private Reply deleteComment(Call c) {
        Integer id = c.integer("commentId", "id");
        String userId = c.callerId();
        for (Store.Content content : store.contents.values()) {
            for (Store.Comment comment : content.comments) {
                if (id != null && comment.id == id) {
                    if (!comment.userId.equals(userId) && !content.authorId.equals(userId)
                            && !comment.userId.equals(c.userId())) {
                        return Reply.status(401);
                    }
                    content.comments.remove(comment);
                    return Reply.empty();
                }
            }
        }
        return Reply.status(404);
    }

    //----------------------------------------------------------------------------------------------
    //    Follow
    //----------------------------------------------------------------------------------------------

    private JsonObject userItem(Store.User u, String viewerId) {
        return Json.obj("userId", u.id, "imageLink", Store.userImageUrl(u), "firstname", Json.str(u.profile, "firstname"),
                "surname", Json.str(u.profile, "surname"), "following", store.follows(viewerId, u.id),
                "pending", u.followRequests.contains(viewerId), "privateProfile", u.privateProfile());
    }

    private Reply userPage(Call c, Collection<Store.User> users, String viewerId) {
        List<Store.User> list = new ArrayList<>(users);
        JsonArray items = new JsonArray();
        for (Store.User u : page(c, list, "page", "pageSize")) {
            items.add(userItem(u, viewerId));
        }
        return Reply.json(Json.obj("totalItems", list.size(), "list", items));
    }

    /**
     * Followers or followed users of userId ("following" true for the followed ones).
     */
    private Reply followList(Call c) {
        String viewerId = c.str("requestUserId", "myUserId", "myId");
        if (viewerId == null) {
            viewerId = c.callerId();
        }
        String ownerId = c.str("userId", "ownerId");
        if (ownerId == null) {
            ownerId = viewerId;
        }
        Store.User owner = store.user(ownerId);
        if (owner == null) {
            return Reply.status(404);
        }
        boolean following = Boolean.TRUE.equals(c.bool("following", "isFollowing", "isFollow"));
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (following ? owner.following.contains(u.id) : u.following.contains(owner.id)) {
                users.add(u);
            }
        }
        return userPage(c, users, viewerId);
    }

    /**
     * The caller follows (or asks to follow, for a private profile) or stops following / withdraws
     * the request to the target user.
     */
    private Reply follow(Call c, Boolean fixed) {
        String me = c.callerId();
        String target = c.str("followUserId", "followedId", "targetUserId", "followingId", "userIdToFollow",
                "followUser", "otherUserId");
        if (target == null) {
            String userId = c.str("userId");
            target = userId != null && !userId.equals(me) ? userId : null;
            if (me == null || me.equals(userId)) {
                me = c.str("requestUserId");
            }
        }
        Store.User follower = store.user(me);
        Store.User followed = store.user(target);
        if (follower == null || followed == null || follower == followed) {
            return Reply.status(404);
        }
        boolean on = fixed != null ? fixed : !Boolean.FALSE.equals(c.bool("follow", "isFollow", "following"));
        if (!on) {
            follower.following.remove(followed.id);
            followed.followRequests.remove(follower.id);
        } else if (!follower.following.contains(followed.id)) {
            if (followed.privateProfile()) {
                if (followed.followRequests.add(follower.id)) {
                    store.notify(followed.id, NOTIFY_FOLLOW_REQUEST, follower.name() + " wants to follow you",
                            follower.id, null);
                }
            } else {
                follower.following.add(followed.id);
                store.notify(followed.id, NOTIFY_FOLLOW, follower.name() + " follows you", follower.id, null);
            }
        }
        return Reply.json(Json.obj("following", follower.following.contains(followed.id),
                "pending", followed.followRequests.contains(follower.id)));
    }

    private Reply approve(Call c) {
        Store.User me = store.user(c.str("userId"));
        if (me == null) {
            me = store.user(c.callerId());
        }
        Store.User requester = store.user(c.str("userIdToApprove", "requesterUserId", "requestUserId"));
        if (me == null || requester == null || !me.followRequests.remove(requester.id)) {
            return Reply.status(404);
        }
        if (!Boolean.FALSE.equals(c.bool("approve", "confirmed", "accept"))) {
            requester.following.add(me.id);
            store.notify(requester.id, NOTIFY_FOLLOW, me.name() + " accepted your request", me.id, null);
        }
        return Reply.empty();
    }

    /**
     * Users whose name, surname or e-mail contains the text (not the caller, not blocked). The
     * Facebook tab lists only users with a Facebook account (those of the fbIds given, if any).
     */
    private Reply search(Call c, Boolean facebookFixed) {
        String viewerId = c.userId();
        Store.User viewer = store.user(viewerId);
        String text = c.str("text", "search", "query", "name", "searchText");
        boolean facebook = facebookFixed != null ? facebookFixed
                : Boolean.TRUE.equals(c.bool("facebookFriends", "facebook", "fb")) || Boolean.FALSE.equals(c.bool("firstTab", "isFirstTab"));
        List<String> fbIds = c.list("fbIds", "friends");
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.id.equals(viewerId) || (viewer != null && (viewer.blocked.contains(u.id) || u.blocked.contains(viewerId)))) {
                continue;
            }
            if (facebook && (u.fbId == null || (!fbIds.isEmpty() && !fbIds.contains(u.fbId)))) {
                continue;
            }
            if (text != null) {
                String t = text.toLowerCase(Locale.ROOT);
                String hay = (u.name() + " " + (u.email == null ? "" : u.email)).toLowerCase(Locale.ROOT);
                if (!hay.contains(t)) {
                    continue;
                }
            }
            users.add(u);
        }
        return userPage(c, users, viewerId);
    }

    private Reply block(Call c, boolean on) {
        Store.User blocker = store.user(c.str("blockerId"));
        if (blocker == null) {
            blocker = store.user(c.callerId());
        }
        Store.User blocked = store.user(c.str("blockedId", "userId"));
        if (blocker == null || blocked == null || blocker == blocked) {
            return Reply.status(404);
        }
        if (on) {
            blocker.blocked.add(blocked.id);
            blocker.following.remove(blocked.id);
            blocked.following.remove(blocker.id);
        } else {
            blocker.blocked.remove(blocked.id);
        }
        return Reply.empty();
    }

    private Reply blacklist(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        List<Store.User> users = new ArrayList<>();
        for (String id : user.blocked) {
            Store.User u = store.user(id);
            if (u != null) {
                users.add(u);
            }
        }
        return userPage(c, users, user.id);
    }

    //----------------------------------------------------------------------------------------------
    //    Videos and shared pages
    //----------------------------------------------------------------------------------------------

    private Reply videos(Call c) {
        String channel = c.str("channelId", "channel");
        List<JsonObject> list = store.videos.containsKey(channel) ? store.videos.get(channel) : store.videos.get("*");
        return Reply.json(Json.obj("id", channel, "title", "Video manuals", "items", Json.arr(list)));
    }

    /**
     * The page a shared link opens (with the Open Graph tags Facebook reads), then redirecting to
     * redirect_uri when given.
     */
    private Reply sharePage(Call c) {
        String kind = c.var(0) == null ? "route" : c.var(0);
        String title = c.str("title");
        String description = c.str("description");
        String imageName = c.str("imageName");
        String image = imageName == null ? null : ServerPaths.ROOT + "/" + ServerPaths.MAIN + "/"
                + ServerPaths.PATHS.get("share_image_url") + "?image=" + imageName;
        String redirect = c.str("redirect_uri");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta property=\"og:type\" content=\"website\">"
                + "<meta property=\"og:title\" content=\"" + Media.escape(title == null ? kind : title) + "\">"
                + "<meta property=\"og:description\" content=\"" + Media.escape(description) + "\">"
                + (image == null ? "" : "<meta property=\"og:image\" content=\"" + Media.escape(image) + "\">")
                + (redirect == null ? "" : "<meta http-equiv=\"refresh\" content=\"0; url=" + Media.escape(redirect) + "\">")
                + "<title>" + Media.escape(title == null ? kind : title) + "</title></head><body><h1>"
                + Media.escape(title == null ? kind : title) + "</h1><p>" + Media.escape(description)
                + "</p></body></html>");
    }
}

// Stand-in for the app's own backend: inbox (brand messages, support tickets) and notifications.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class InboxApi {

    static final String SUPPORT_NAME = "Customer care";

    private final Store store;

    InboxApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("inboxGetList", "GET", this::list);
        s.on("inboxMessageDetail", "GET", c -> detail(c, false));
        s.on("inboxTicketDetail", "GET", c -> detail(c, true));
        s.on("inboxMessageNotification", "GET,POST", c -> detail(c, false));
        s.on("inboxTicketNotification", "GET,POST", c -> detail(c, true));
        s.on("inboxCreateMessageComment", "POST,PUT", this::reply);
        s.on("inboxCreateTicketComment", "POST,PUT", this::reply);
        s.on("inboxCreateTicket", "POST,PUT", this::newTicket);
        s.on("inboxGetUnreadMessages", "GET", this::unread);
        s.on("inboxGetBrandImage", "GET", c -> Reply.bytes(Media.PNG, Media.png("brand" + c.str("image", "brand"))));
        s.on("notificationsList", "GET", this::notifications);
    }

    static Store.Conversation addMessage(Store store, String userId, String title, String text) {
        Store.Conversation message = new Store.Conversation(store.newConversationId(), userId, false, "MESSAGE", title,
                "BikeBrand", null, null, System.currentTimeMillis());
        message.comments.add(comment(message, null, text));
        store.conversations.put(message.id, message);
        return message;
    }

    private static JsonObject comment(Store.Conversation conversation, Store.User author, String text) {
        long now = System.currentTimeMillis();
        return Json.obj("id", conversation.comments.size() + 1, "body", text, "creationDate", String.valueOf(now / 1000),
                "username", author == null ? SUPPORT_NAME : author.name(),
                "userId", author == null ? null : author.id, "support", author == null,
                "userPicture", author == null ? ServerPaths.ROOT + "/img/support.png" : Store.userImageUrl(author));
    }

    private JsonObject entry(Store.Conversation t) {
        Store.User owner = store.user(t.userId);
        JsonObject last = t.comments.isEmpty() ? null : t.comments.get(t.comments.size() - 1);
        return Json.obj("id", t.id, "type", t.type, "brand", t.brand, "gruppo", t.ticket ? "TICKET" : "MESSAGE",
                "name", t.title, "message", last == null ? "" : Json.str(last, "body"),
                "ownerName", owner == null ? "" : owner.name(),
                "ownerPicture", owner == null ? null : Store.userImageUrl(owner),
                "userPicture", last == null ? null : Json.str(last, "userPicture"),
                "creationDate", Json.format("yyyy-MM-dd HH:mm:ss", t.created), "maxDimension", 1000,
                "blacklist", false, "isTicket", t.ticket, "read", t.read, "comments", t.comments.size());
    }

    private Reply list(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        List<Store.Conversation> mine = new ArrayList<>();
        for (Store.Conversation t : store.conversations.values()) {
            if (t.userId.equals(user.id)) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> Long.compare(b.created, a.created));
        JsonArray inbox = new JsonArray();
        for (Store.Conversation t : mine) {
            inbox.add(entry(t));
        }
        return Reply.json(Json.obj("name", user.name(), "userPicture", Store.userImageUrl(user), "Inbox", inbox,
                "maxDim", 1000));
    }

    private Store.Conversation conversation(Call c) {
        Integer id = c.integer("id", "code", "ticketId", "messageId", "inboxId");
        return id == null ? null : store.conversations.get(id);
    }

    /**
     * A conversation as a list of InboxEntity, one per message (oldest first); reading it marks
     * it read.
     */
    private Reply detail(Call c, boolean ticket) {
        Store.Conversation t = conversation(c);
        if (t == null) {
            return Reply.status(404);
        }
        t.read = true;
        JsonArray list = new JsonArray();
        for (JsonObject comment : t.comments) {
            list.add(Json.obj("id", t.id, "type", t.type, "brand", t.brand, "gruppo", t.ticket ? "TICKET" : "MESSAGE",
                    "name", t.title, "message", Json.str(comment, "body"), "ownerName", Json.str(comment, "username"),
                    "ownerPicture", Json.str(comment, "userPicture"), "userPicture", Json.str(comment, "userPicture"),
                    "creationDate", Json.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(Json.str(comment, "creationDate")) * 1000),
                    "maxDimension", 1000, "blacklist", false, "commentId", (int) Json.num(comment, "id", 0),
                    "support", Json.bool(comment, "support")));
        }
        return Reply.json(list);
    }

    private Reply reply(Call c) {
        Store.Conversation t = conversation(c);
        Store.User user = store.user(c.userId());
        String text = c.str("text", "body", "comment", "message");
        if (t == null || user == null) {
            return Reply.status(404);
        }
        if (text == null) {
            return Reply.status(400);
        }
        JsonObject comment = comment(t, user, text);
        t.comments.add(comment);
        return Reply.json(comment);
    }

    /** Opens a ticket holding what the rider wrote. */
    private Reply newTicket(Call c) {
        Store.User user = store.user(c.userId());
        String text = c.str("text", "body", "message");
        if (user == null) {
            return Reply.status(404);
        }
        if (text == null) {
            return Reply.status(400);
        }
        String type = c.str("type");
        Store.Conversation t = new Store.Conversation(store.newConversationId(), user.id, true,
                type == null ? "OTHER" : type, "Ticket: " + (type == null ? "request" : type), "BikeBrand",
                c.str("bikeSerial"), c.str("batterySerial"), System.currentTimeMillis());
        t.comments.add(comment(t, user, text));
        store.conversations.put(t.id, t);
        return Reply.json(entry(t));
    }

    private Reply unread(Call c) {
        int n = 0;
        String userId = c.userId();
        for (Store.Conversation t : store.conversations.values()) {
            if (t.userId.equals(userId) && !t.read) {
                n++;
            }
        }
        return Reply.json(Json.obj("unreadMessages", n, "count", n));
    }

    /** The user's notifications, newest first. */
    private Reply notifications(Call c) {
        String userId = c.userId();
        JsonArray list = new JsonArray();
        for (int i = store.notifications.size() - 1; i >= 0; i--) {
            Store.Notification n = store.notifications.get(i);
            if (!n.userId.equals(userId)) {
                continue;
            }
            Store.User from = store.user(n.fromUserId);
            Store.User me = store.user(userId);
            list.add(Json.obj("id", n.id, "creationDate", Json.format("yyyy-MM-dd HH:mm:ss", n.time), "msg", n.msg,
                    "download", "0", "type", n.type, "userId", n.fromUserId, "contentId", n.contentId,
                    "imageLink", from == null ? null : Store.userImageUrl(from),
                    "userStatusOwnerId", n.fromUserId, "userStatusOwnerUsername", from == null ? null : from.name(),
                    "youBlocked", from != null && me != null && me.blocked.contains(from.id),
                    "youBlocker", from != null && me != null && from.blocked.contains(me.id)));
        }
        return Reply.json(list);
    }
}

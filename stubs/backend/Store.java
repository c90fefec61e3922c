/*
 * The backend stand-in's data (see BackendServer): users with their sessions, codes, experiences
 * and skills; ideas with their requests, funding, followers and comments; events with attendees
 * and likes; friendships, messages and reports. It renders them in the JSON shapes the app reads.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    static final Gson GSON = new Gson();

    public static class User {
        int server_id;
        String phone;
        String password;
        String name;
        Integer gender;
        String headline;
        String province;
        String city;
        List<String> areas = new ArrayList<String>();
        String experience;
        String bio;
        List<String> roles = new ArrayList<String>();
        List<String> skill_list = new ArrayList<String>();
        String status;
        String money;
        String time;
        String zodiac_sign;
        String email;
        boolean pending_reconfirmation;
        boolean accept_call_back = true;
        String avatar_url;
        String created_at;
        String last_accessed_at;
        String wechat_openid;
        Integer wechat;
        List<Experience> professional_experiences = new ArrayList<Experience>();
        List<Experience> educational_experiences = new ArrayList<Experience>();
    }

    /** A job (company, title) or a school (school, degree). */
    public static class Experience {
        int server_id;
        String company;
        String title;
        String school;
        String degree;
        int start_year;
        int end_year;
    }

    public static class Idea {
        int server_id;
        int owner_id;
        String title;
        String summary;
        String description;
        String province;
        String city;
        String phase;
        String investment;
        String team_members;
        String url;
        String cover_url;
        List<String> areas = new ArrayList<String>();
        String created_at;
        List<Request> requests = new ArrayList<Request>();
        Funding funding_request;
        Set<Integer> followers = new LinkedHashSet<Integer>();
    }

    /** A role an idea hires for. */
    public static class Request {
        int server_id;
        String role;
        String description;
        String time;
        String salary;
        String equity;
    }

    public static class Funding {
        int server_id;
        String round;
        String amount;
        String equity;
        boolean accept_crowd_funding;
    }

    public static class Comment {
        int server_id;
        int idea_id;
        int user_id;
        String comment;
        String created_at;
    }

    public static class Event {
        int server_id;
        String title;
        String description;
        String location;
        String venue;
        String sponsor_name;
        String cover_url;
        String created_at;
        String start_at;
        String end_at;
        boolean is_expired;
        double latitude;
        double longitude;
        Set<Integer> attendees = new LinkedHashSet<Integer>();
        Set<Integer> likes = new LinkedHashSet<Integer>();
        Set<Integer> dislikes = new LinkedHashSet<Integer>();
    }

    /** A friendship asked by from_id of to_id: "pending", then "accepted". */
    public static class Friendship {
        int server_id;
        int from_id;
        int to_id;
        String state;
    }

    public static class Message {
        int server_id;
        int from_id;
        int to_id;
        String text;
        String received_at;
        boolean read;
        /** The users who still see it: deleting removes it for one side only. */
        Set<Integer> visible_to = new LinkedHashSet<Integer>();
    }

    public static class Report {
        int reporter_id;
        String flaggable_type;
        int flaggable_id;
        String category;
    }

    /** What the seed file holds. */
    static class Seed {
        List<User> users = new ArrayList<User>();
        List<Idea> ideas = new ArrayList<Idea>();
        List<Event> events = new ArrayList<Event>();
        List<Friendship> friendships = new ArrayList<Friendship>();
        List<Message> messages = new ArrayList<Message>();
    }

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> tokens = new LinkedHashMap<String, Integer>();
    final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** The accept_call_back choice sent with a verified code, kept for the user that phone registers. */
    final Map<String, Boolean> acceptCallBack = new LinkedHashMap<String, Boolean>();
    final Map<Integer, Idea> ideas = new LinkedHashMap<Integer, Idea>();
    final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    final List<Friendship> friendships = new ArrayList<Friendship>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Report> reports = new ArrayList<Report>();
    /** WeChat's side: the codes it gave and the access tokens, each to an openid. */
    final Map<String, String> wxTokens = new LinkedHashMap<String, String>();
    private final File mSeed;
    private final BackendServer mServer;
    private int mNextId;

    Store(File seed, BackendServer server) throws IOException {
        mSeed = seed;
        mServer = server;
        reset();
    }

    /** Drops everything and loads the seed file again. */
    public synchronized void reset() throws IOException {
        users.clear();
        tokens.clear();
        codes.clear();
        acceptCallBack.clear();
        ideas.clear();
        comments.clear();
        events.clear();
        friendships.clear();
        messages.clear();
        reports.clear();
        wxTokens.clear();
        mNextId = 1000;
        try (Reader in = Files.newBufferedReader(mSeed.toPath(), StandardCharsets.UTF_8)) {
            Seed seed = GSON.fromJson(in, Seed.class);
            for (User u : seed.users) {
                users.put(u.server_id, u);
            }
            for (Idea i : seed.ideas) {
                ideas.put(i.server_id, i);
            }
            for (Event e : seed.events) {
                events.put(e.server_id, e);
            }
            friendships.addAll(seed.friendships);
            messages.addAll(seed.messages);
        }
    }

    int nextId() {
        return ++mNextId;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.server_id);
        return token;
    }

    /** The last verification code "sent" to the phone: the stand-in's SMS outbox. */
    public synchronized String smsTo(String phone) {
        return codes.get(phone);
    }

    /** The reports received so far, as JSON: the stand-in's moderation queue. */
    public synchronized String reportsJson() {
        return GSON.toJson(reports);
    }

    String keepUpload(String name, byte[] data) {
        return mServer.keepUpload(name, data);
    }

    // ---- rendering -------------------------------------------------------------------------

    /** The share of the profile fields a user has filled, in percent. */
    static int profileProgress(User u) {
        Object[] fields = {u.name, u.gender, u.headline, u.city, u.areas.isEmpty() ? null : u.areas, u.experience, u.bio,
                u.zodiac_sign, u.email};
        return filled(fields);
    }

    /** The share of the resume fields a user has filled, in percent. */
    static int resumeProgress(User u) {
        Object[] fields = {u.roles.isEmpty() ? null : u.roles, u.status, u.money, u.time,
                u.professional_experiences.isEmpty() ? null : u, u.educational_experiences.isEmpty() ? null : u};
        return filled(fields);
    }

    private static int filled(Object[] fields) {
        int n = 0;
        for (Object f : fields) {
            if (f != null && !"".equals(f)) {
                n++;
            }
        }
        return n * 100 / fields.length;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("server_id", u.server_id);
        o.addProperty("name", u.name);
        o.addProperty("gender", u.gender);
        o.addProperty("headline", u.headline);
        o.addProperty("location", u.province == null ? null : u.province + " " + u.city);
        o.add("areas", GSON.toJsonTree(u.areas));
        o.addProperty("experience", u.experience);
        o.addProperty("bio", u.bio);
        o.add("roles", GSON.toJsonTree(u.roles));
        o.add("skill_list", GSON.toJsonTree(u.skill_list));
        o.addProperty("status", u.status);
        o.addProperty("money", u.money);
        o.addProperty("time", u.time);
        o.addProperty("zodiac_sign", u.zodiac_sign);
        o.addProperty("email", u.email);
        o.addProperty("pending_reconfirmation", u.pending_reconfirmation);
        o.addProperty("accept_call_back", u.accept_call_back);
        o.addProperty("phone", u.phone);
        o.addProperty("medium_avatar_url", u.avatar_url);
        o.addProperty("big_avatar_url", u.avatar_url);
        o.addProperty("mobile_alias", "user_" + u.server_id);
        o.addProperty("number", String.valueOf(100000 + u.server_id));
        o.addProperty("created_at", u.created_at);
        o.addProperty("last_accessed_at", u.last_accessed_at);
        o.addProperty("wechat", u.wechat);
        o.addProperty("linkedin", 0);
        o.addProperty("online", u.last_accessed_at != null);
        o.addProperty("new_member", u.server_id > 1000);
        o.addProperty("profile_progress", profileProgress(u));
        o.addProperty("resume_progress", resumeProgress(u));
        return o;
    }

    JsonElement experiencesJson(List<Experience> list) {
        return GSON.toJsonTree(list);
    }

    /** The account as the app keeps it after a login: token, user, counts and resume. */
    JsonObject profileJson(User u, String token, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("login", u.phone);
        o.add("user", userJson(u));
        JsonObject stat = new JsonObject();
        stat.addProperty("friends_count", friendsOf(u.server_id).size());
        stat.addProperty("followed_ideas_count", followedIdeas(u.server_id).size());
        stat.addProperty("ideas_count", ideasOf(u.server_id).size());
        stat.addProperty("pending_friendships_count", pendingFor(u.server_id).size());
        o.add("stat", stat);
        JsonObject resume = new JsonObject();
        resume.addProperty("bio", u.bio);
        resume.add("professional_experiences", experiencesJson(u.professional_experiences));
        resume.add("educational_experiences", experiencesJson(u.educational_experiences));
        o.add("resume", resume);
        o.addProperty("phone_confirmed_at", u.phone == null ? null : u.created_at);
        if (viewer != null) {
            o.addProperty("is_friend", friendCode(viewer.server_id, u.server_id));
            for (Event e : events.values()) {
                if (e.attendees.contains(u.server_id)) {
                    o.add("event", eventJson(e, viewer));
                    // Non-empty while the viewer may still sign up for the event.
                    o.addProperty("event_action", e.attendees.contains(viewer.server_id) || e.is_expired ? "" : "attend");
                    break;
                }
            }
        }
        return o;
    }

    JsonObject ideaJson(Idea i) {
        JsonObject o = new JsonObject();
        o.addProperty("server_id", i.server_id);
        o.addProperty("title", i.title);
        o.addProperty("summary", i.summary);
        o.addProperty("description", i.description);
        o.addProperty("province", i.province);
        o.addProperty("city", i.city);
        o.addProperty("location", i.province == null ? null : i.province + " " + i.city);
        o.addProperty("phase", i.phase);
        o.addProperty("investment", i.investment);
        o.addProperty("team_members", i.team_members);
        o.addProperty("url", i.url);
        o.addProperty("medium_cover_url", i.cover_url);
        o.addProperty("big_cover_url", i.cover_url);
        o.add("areas", GSON.toJsonTree(i.areas));
        o.addProperty("created_at", i.created_at);
        o.addProperty("followers_count", i.followers.size());
        int count = 0;
        for (Comment c : comments.values()) {
            if (c.idea_id == i.server_id) {
                count++;
            }
        }
        o.addProperty("comment_count", count);
        User owner = users.get(i.owner_id);
        o.add("owner", owner == null ? null : userJson(owner));
        o.add("requests", GSON.toJsonTree(i.requests));
        o.add("funding_request", i.funding_request == null ? null : GSON.toJsonTree(i.funding_request));
        return o;
    }

    JsonObject eventJson(Event e, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("server_id", e.server_id);
        o.addProperty("title", e.title);
        o.addProperty("description", e.description);
        o.addProperty("location", e.location);
        o.addProperty("venue", e.venue);
        o.addProperty("sponsor_name", e.sponsor_name);
        o.addProperty("medium_cover_url", e.cover_url);
        o.addProperty("original_cover_url", e.cover_url);
        o.addProperty("created_at", e.created_at);
        o.addProperty("start_at", e.start_at);
        o.addProperty("end_at", e.end_at);
        o.addProperty("is_expired", e.is_expired);
        o.addProperty("latitude", e.latitude);
        o.addProperty("longitude", e.longitude);
        o.addProperty("attendees_count", e.attendees.size());
        o.addProperty("recommend_count", e.likes.size());
        if (viewer != null) {
            o.addProperty("attended", e.attendees.contains(viewer.server_id));
            if (e.likes.contains(viewer.server_id) || e.dislikes.contains(viewer.server_id)) {
                o.addProperty("recommend", e.likes.contains(viewer.server_id));
            }
        }
        return o;
    }

    JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        User u = users.get(c.user_id);
        o.addProperty("server_id", c.server_id);
        o.addProperty("user_id", c.user_id);
        o.addProperty("user_name", u.name);
        o.addProperty("user_avatar", u.avatar_url);
        o.addProperty("comment", c.comment);
        o.addProperty("created_at", c.created_at);
        return o;
    }

    JsonObject messageJson(Message m, User viewer) {
        JsonObject o = new JsonObject();
        boolean outgoing = m.from_id == viewer.server_id;
        o.addProperty("server_id", m.server_id);
        o.addProperty("text", m.text);
        o.addProperty("received_at", m.received_at);
        o.addProperty("outgoing", outgoing);
        o.addProperty("flag", m.read);
        o.add("dialogist", userJson(users.get(m.from_id)));
        return o;
    }

    /** A page of a list: page 0 and 1 are the first, 10 items a page. */
    static JsonObject page(String key, List<? extends JsonElement> items, String pageParam) {
        int size = 10;
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException | NullPointerException e) {
            page = 1;
        }
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            array.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("total_pages", (items.size() + size - 1) / size);
        o.add(key, array);
        return o;
    }

    // ---- queries -----------------------------------------------------------------------------

    /**
     * What user b is to the viewer a: 1 a friend, 0 asked by a, 2 asked a, -1 none (as the
     * profile screen reads it).
     */
    int friendCode(int a, int b) {
        Friendship f = friendship(a, b);
        if (f == null || a == b) {
            return -1;
        }
        return "accepted".equals(f.state) ? 1 : f.from_id == a ? 0 : 2;
    }

    Friendship friendship(int a, int b) {
        for (Friendship f : friendships) {
            if ((f.from_id == a && f.to_id == b) || (f.from_id == b && f.to_id == a)) {
                return f;
            }
        }
        return null;
    }

    List<User> friendsOf(int id) {
        List<User> list = new ArrayList<User>();
        for (Friendship f : friendships) {
            if ("accepted".equals(f.state) && (f.from_id == id || f.to_id == id)) {
                list.add(users.get(f.from_id == id ? f.to_id : f.from_id));
            }
        }
        return list;
    }

    /** The users who asked this one to be friends and wait for an answer. */
    List<User> pendingFor(int id) {
        List<User> list = new ArrayList<User>();
        for (Friendship f : friendships) {
            if ("pending".equals(f.state) && f.to_id == id) {
                list.add(users.get(f.from_id));
            }
        }
        return list;
    }

    List<Idea> ideasOf(int id) {
        List<Idea> list = new ArrayList<Idea>();
        for (Idea i : ideas.values()) {
            if (i.owner_id == id) {
                list.add(i);
            }
        }
        return list;
    }

    List<Idea> followedIdeas(int id) {
        List<Idea> list = new ArrayList<Idea>();
        for (Idea i : ideas.values()) {
            if (i.followers.contains(id)) {
                list.add(i);
            }
        }
        return list;
    }
}

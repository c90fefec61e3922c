/*
 * The backend stand-in's requests (see BackendServer): one route for each request the app sends,
 * each reading and changing the Store. Verification codes are "sent" by printing them and keeping
 * them in Store.codes, as no SMS can be sent here.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Request;
import backend.Store.Comment;
import backend.Store.Event;
import backend.Store.Experience;
import backend.Store.Friendship;
import backend.Store.Funding;
import backend.Store.Idea;
import backend.Store.Message;
import backend.Store.Report;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.albevex.lib.xml.plist.PListXMLHandler;
import com.albevex.lib.xml.plist.PListXMLParser;
import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.PListObject;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Api {
    private static final String V3 = "/api/v3";
    private static final Random RANDOM = new Random();
    private static Map<String, List<String>> sTrades;

    private final Store s;

    private Api(Store store) {
        s = store;
    }

    static void register(BackendServer server, Store store) {
        Api a = new Api(store);
        // account
        server.route("POST", V3 + "/session.json", a::login);
        server.route("POST", V3 + "/identifying_codes/resend.json", a::sendCode);
        server.route("POST", V3 + "/phones/verify.json", a::verifyCode);
        server.route("POST", V3 + "/users/signup.json", a::register);
        server.route("POST", V3 + "/passwords/reset.json", a::resetPassword);
        server.route("PUT", V3 + "/passwords/change.json", a::changePassword);
        server.route("GET", V3 + "/users/reload.json", r -> s(a).profileJson(a.me(r), r.param("private_token"), null));
        server.route("PUT", V3 + "/users/profile.json", a::modifyProfile);
        server.route("POST", V3 + "/users/avatars.json", a::setAvatar);
        server.route("POST", V3 + "/users/update_accept_call_back", a::preference);
        server.route("POST", V3 + "/users/bind_phone.json", a::sendBindCode);
        server.route("POST", V3 + "/users/update_phone.json", a::bindPhone);
        server.route("POST", V3 + "/users/update_email", a::saveEmail);
        server.route("PUT", V3 + "/users/resend_confirmation_email", a::resendEmail);
        server.route("POST", V3 + "/skills.json", a::skills);
        // WeChat
        server.route("GET", "/sns/oauth2/access_token", a::wxAccessToken);
        server.route("GET", "/sns/userinfo", a::wxUserInfo);
        server.route("POST", V3 + "/session_with_wechat", a::wxLogin);
        server.route("POST", V3 + "/wechats", a::wxLink);
        server.route("DELETE", V3 + "/wechats/([^/]+)", a::wxUnlink);
        // people
        server.route("GET", V3 + "/users/(\\d+)", a::userProfile);
        server.route("GET", V3 + "/explores/users/search.json", a::searchPeople);
        server.route("GET", V3 + "/users/(\\d+)/professional_experiences", r -> a.experiences(r, true));
        server.route("GET", V3 + "/users/(\\d+)/educational_experiences", r -> a.experiences(r, false));
        server.route("POST", V3 + "/users/professional_experiences", r -> a.addExperience(r, true));
        server.route("POST", V3 + "/users/educational_experiences", r -> a.addExperience(r, false));
        server.route("DELETE", V3 + "/users/professional_experiences/(\\d+)", r -> a.deleteExperience(r, true));
        server.route("DELETE", V3 + "/users/educational_experiences/(\\d+)", r -> a.deleteExperience(r, false));
        // friends
        server.route("GET", V3 + "/friendships.json", a::friendList);
        server.route("GET", V3 + "/users/(\\d+)/friends.json", a::userFriends);
        server.route("POST", V3 + "/users/(\\d+)/friends", a::addFriend);
        server.route("PUT", V3 + "/friendships/(\\d+)/accept", r -> a.answerFriend(r, true));
        server.route("PUT", V3 + "/friendships/(\\d+)/deny", r -> a.answerFriend(r, false));
        server.route("POST", V3 + "/friendships/(\\d+)/delete.json", a::deleteFriend);
        server.route("POST", V3 + "/friends/search", a::searchFriends);
        // ideas
        server.route("GET", V3 + "/explores/ideas/search.json", a::searchIdeas);
        server.route("GET", V3 + "/users/(\\d+)/ideas.json", r -> a.userIdeas(r, false));
        server.route("GET", V3 + "/users/(\\d+)/ideas/followed.json", r -> a.userIdeas(r, true));
        server.route("GET", V3 + "/ideas/authorized_to_create", a::authorizedToCreate);
        server.route("GET", V3 + "/ideas/(\\d+).json", a::ideaDetails);
        server.route("POST", V3 + "/ideas.json", a::addIdea);
        server.route("PUT", V3 + "/ideas/(\\d+)", a::modifyIdea);
        server.route("DELETE", V3 + "/ideas/(\\d+)", a::deleteIdea);
        server.route("POST", V3 + "/ideas/(\\d+)/covers.json", a::ideaCover);
        server.route("POST", V3 + "/ideas/(\\d+)/follow", r -> a.follow(r, true));
        server.route("POST", V3 + "/ideas/(\\d+)/unfollow", r -> a.follow(r, false));
        server.route("GET", V3 + "/ideas/(\\d+)/followers", a::followers);
        server.route("POST", V3 + "/ideas/(\\d+)/requests", a::addRequest);
        server.route("DELETE", V3 + "/requests/(\\d+)/delete", a::deleteRequest);
        server.route("POST", V3 + "/ideas/(\\d+)/funding_requests", a::addFunding);
        server.route("PUT", V3 + "/funding_requests/(\\d+)", a::modifyFunding);
        server.route("DELETE", V3 + "/funding_requests/(\\d+)/delete", a::deleteFunding);
        server.route("GET", V3 + "/ideas/(\\d+)/comments", a::comments);
        server.route("POST", V3 + "/ideas/(\\d+)/comments", a::addComment);
        server.route("DELETE", V3 + "/comments/(\\d+)/delete", a::deleteComment);
        // events
        server.route("GET", V3 + "/explores/events/latest(?:\\.json)?", a::events);
        server.route("GET", V3 + "/explores/events/venues.json", a::venues);
        server.route("GET", V3 + "/events/(\\d+).json", a::eventDetails);
        server.route("GET", V3 + "/events/(\\d+)/attendees", a::attendees);
        server.route("POST", V3 + "/events/(\\d+)/apply", r -> a.attend(r, true));
        server.route("DELETE", V3 + "/events/(\\d+)/quit", r -> a.attend(r, false));
        server.route("POST", V3 + "/events/(\\d+)/like.json", r -> a.like(r, true));
        server.route("POST", V3 + "/events/(\\d+)/unlike.json", r -> a.like(r, false));
        // chat
        server.route("GET", V3 + "/contacts", a::contacts);
        server.route("DELETE", V3 + "/contacts/(\\d+)", a::deleteConversation);
        server.route("GET", V3 + "/messages", a::messages);
        server.route("GET", V3 + "/messages/(\\d+).json", a::message);
        server.route("POST", V3 + "/messages.json", a::sendMessage);
        server.route("DELETE", V3 + "/messages/(\\d+)", a::deleteMessage);
        // reports
        server.route("POST", V3 + "/flaggings", a::report);
    }

    private static Store s(Api a) {
        return a.s;
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The user whose private_token the request carries. */
    private User me(Request r) {
        Integer id = s.tokens.get(r.param("private_token"));
        if (id == null) {
            throw new ApiError(401, "请先登录");
        }
        return s.users.get(id);
    }

    private static String required(Request r, String name, String label) {
        String value = r.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(422, label + "不能为空");
        }
        return value.trim();
    }

    private static List<String> commaList(String value) {
        List<String> list = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private User userByPhone(String phone) {
        for (User u : s.users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(s.codes.get(phone))) {
            throw new ApiError(422, "验证码错误");
        }
    }

    private String newCode(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        s.codes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code);
        return code;
    }

    private JsonObject phoneJson(String key, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty(key, phone);
        return o;
    }

    private Idea idea(Request r) {
        Idea i = s.ideas.get(r.intPath(1));
        if (i == null) {
            throw new ApiError(404, "项目不存在");
        }
        return i;
    }

    private Idea ownIdea(Request r, int id) {
        Idea i = s.ideas.get(id);
        if (i == null) {
            throw new ApiError(404, "项目不存在");
        }
        if (i.owner_id != me(r).server_id) {
            throw new ApiError(403, "只有项目创建者可以修改");
        }
        return i;
    }

    private Event event(Request r) {
        Event e = s.events.get(r.intPath(1));
        if (e == null) {
            throw new ApiError(404, "活动不存在");
        }
        return e;
    }

    private JsonArray users(List<User> list) {
        JsonArray array = new JsonArray();
        for (User u : list) {
            array.add(s.userJson(u));
        }
        return array;
    }

    private List<JsonElement> ideaList(List<Idea> ideas) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Idea i : ideas) {
            list.add(s.ideaJson(i));
        }
        Collections.reverse(list);
        return list;
    }

    private List<JsonElement> userList(List<User> users) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (User u : users) {
            list.add(s.userJson(u));
        }
        return list;
    }

    private static boolean matches(String text, String keyword) {
        return keyword == null || keyword.trim().isEmpty() || (text != null && text.contains(keyword.trim()));
    }

    /** In the industry when one of the areas is the industry or one of its trades; no industry takes all. */
    private static boolean inIndustry(List<String> areas, String industry) {
        if (industry == null || industry.trim().isEmpty()) {
            return true;
        }
        List<String> names = new ArrayList<String>(trades().getOrDefault(industry.trim(), Collections.<String>emptyList()));
        names.add(industry.trim());
        return !Collections.disjoint(areas, names);
    }

    /**
     * Each industry's trades, read once from the app's own assets/Industries.plist with the app's
     * own plist reader.
     */
    private static synchronized Map<String, List<String>> trades() {
        if (sTrades == null) {
            Map<String, List<String>> trades = new HashMap<String, List<String>>();
            try {
                PListXMLParser parser = new PListXMLParser();
                parser.setHandler(new PListXMLHandler());
                parser.parse(new FileInputStream("src/main/assets/Industries.plist"));
                Array root = (Array) parser.getHandler().getPlist().getRootElement();
                for (int d = 0; d < root.size(); d++) {
                    Map<String, PListObject> industry = ((com.albevex.lib.xml.plist.domain.Dict) root.get(d)).getConfigMap();
                    Array works = (Array) industry.get("works");
                    List<String> names = new ArrayList<String>();
                    for (int w = 0; w < works.size(); w++) {
                        names.add(((com.albevex.lib.xml.plist.domain.String) works.get(w)).getValue());
                    }
                    trades.put(((com.albevex.lib.xml.plist.domain.String) industry.get("name")).getValue(), names);
                }
            } catch (Exception e) {
                throw new IllegalStateException("can't read Industries.plist", e);
            }
            sTrades = trades;
        }
        return sTrades;
    }

    // ---- account ------------------------------------------------------------------------------

    private Object login(Request r) {
        String phone = required(r, "login", "手机号码");
        String password = required(r, "password", "密码");
        User u = userByPhone(phone);
        if (u == null || !password.equals(u.password)) {
            throw new ApiError(401, "手机号码或密码错误");
        }
        u.last_accessed_at = Store.now();
        return s.profileJson(u, s.newToken(u), null);
    }

    private Object sendCode(Request r) {
        String phone = required(r, "login", "手机号码");
        newCode(phone);
        return phoneJson("login", phone);
    }

    private Object verifyCode(Request r) {
        String phone = required(r, "login", "手机号码");
        checkCode(phone, r.param("code"));
        if (userByPhone(phone) != null) {
            throw new ApiError(422, "该手机号码已注册");
        }
        if (r.param("accept_call_back") != null) {
            s.acceptCallBack.put(phone, Boolean.parseBoolean(r.param("accept_call_back")));
        }
        return phoneJson("login", phone);
    }

    private Object register(Request r) {
        String phone = required(r, "login", "手机号码");
        checkCode(phone, r.param("code"));
        if (userByPhone(phone) != null) {
            throw new ApiError(422, "该手机号码已注册");
        }
        User u = new User();
        u.server_id = s.nextId();
        u.phone = phone;
        u.password = required(r, "password", "密码");
        u.name = required(r, "name", "姓名");
        u.gender = Integer.valueOf(r.params.getOrDefault("gender", "0"));
        u.province = r.param("province");
        u.city = r.param("city");
        u.areas = commaList(r.params.getOrDefault("areas", ""));
        u.experience = r.param("experience");
        u.created_at = Store.now();
        u.last_accessed_at = u.created_at;
        u.accept_call_back = s.acceptCallBack.getOrDefault(phone, true);
        if (r.files.containsKey("avatar")) {
            u.avatar_url = s.keepUpload(r.fileNames.get("avatar"), r.files.get("avatar"));
        }
        String openid = r.param("wechat[openid]");
        if (openid != null && !openid.isEmpty()) {
            u.wechat_openid = openid;
            u.wechat = s.nextId();
        }
        s.users.put(u.server_id, u);
        s.codes.remove(phone);
        return s.profileJson(u, s.newToken(u), null);
    }

    private Object resetPassword(Request r) {
        String phone = required(r, "login", "手机号码");
        checkCode(phone, r.param("code"));
        User u = userByPhone(phone);
        if (u == null) {
            throw new ApiError(404, "该手机号码未注册");
        }
        u.password = required(r, "password", "新密码");
        s.codes.remove(phone);
        return s.profileJson(u, newSession(u), null);
    }

    private Object changePassword(Request r) {
        User u = me(r);
        if (!u.password.equals(r.param("old_password"))) {
            throw new ApiError(422, "当前密码错误");
        }
        u.password = required(r, "new_password", "新密码");
        return s.profileJson(u, newSession(u), null);
    }

    /** A new password ends the user's other sessions: only the new token works. */
    private String newSession(User u) {
        s.tokens.values().removeIf(id -> id == u.server_id);
        return s.newToken(u);
    }

    private Object modifyProfile(Request r) {
        User u = me(r);
        for (String key : r.params.keySet()) {
            String v = r.param(key);
            switch (key) {
                case "name": u.name = v; break;
                case "headline": u.headline = v; break;
                case "gender": u.gender = Integer.valueOf(v); break;
                case "zodiac_sign": u.zodiac_sign = v; break;
                case "province": u.province = v; break;
                case "city": u.city = v; break;
                case "areas": u.areas = commaList(v); break;
                case "experience": u.experience = v; break;
                case "bio": u.bio = v; break;
                case "roles": u.roles = commaList(v); break;
                case "status": u.status = v; break;
                case "money": u.money = v; break;
                case "time": u.time = v; break;
                default: break;
            }
        }
        return s.userJson(u);
    }

    private Object setAvatar(Request r) {
        User u = me(r);
        if (!r.files.containsKey("avatar")) {
            throw new ApiError(422, "请选择头像");
        }
        u.avatar_url = s.keepUpload(r.fileNames.get("avatar"), r.files.get("avatar"));
        return s.userJson(u);
    }

    private Object preference(Request r) {
        User u = me(r);
        u.accept_call_back = Boolean.parseBoolean(r.param("accept_call_back"));
        return s.userJson(u);
    }

    private Object sendBindCode(Request r) {
        me(r);
        String phone = required(r, "phone", "手机号码");
        User other = userByPhone(phone);
        if (other != null && other != me(r)) {
            throw new ApiError(422, "该手机号码已被使用");
        }
        newCode(phone);
        return phoneJson("phone", phone);
    }

    private Object bindPhone(Request r) {
        User u = me(r);
        String phone = required(r, "phone", "手机号码");
        checkCode(phone, r.param("code"));
        u.phone = phone;
        if (r.param("accept_call_back") != null) {
            u.accept_call_back = Boolean.parseBoolean(r.param("accept_call_back"));
        }
        s.codes.remove(phone);
        return s.profileJson(u, r.param("private_token"), null);
    }

    private Object saveEmail(Request r) {
        User u = me(r);
        String email = required(r, "email", "邮箱");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "邮箱格式不正确");
        }
        for (User other : s.users.values()) {
            if (email.equals(other.email) && other != u) {
                throw new ApiError(400, "Email已经被使用");
            }
        }
        u.email = email;
        u.pending_reconfirmation = true;
        System.out.println("[backend] confirmation mail to " + email);
        return s.userJson(u);
    }

    private Object resendEmail(Request r) {
        User u = me(r);
        if (u.email == null) {
            throw new ApiError(422, "请先填写邮箱");
        }
        System.out.println("[backend] confirmation mail to " + u.email);
        return s.userJson(u);
    }

    private Object skills(Request r) {
        User u = me(r);
        u.skill_list = commaList(r.params.getOrDefault("skill_list", ""));
        JsonObject o = new JsonObject();
        o.add("skill_list", Store.GSON.toJsonTree(u.skill_list));
        return o;
    }

    // ---- WeChat -------------------------------------------------------------------------------

    /** WeChat's server: a sign-in code ("user:nonce", see the WeChat stand-in) for a token. */
    private Object wxAccessToken(Request r) {
        // Only code is read here. The appid, secret and grant_type that WeChat's own endpoint
        // requires and checks are ignored, so any app credentials pass.
        String code = required(r, "code", "code");
        if (!code.contains(":") || s.wxTokens.containsKey("code:" + code)) {
            throw new ApiError(400, "invalid code");
        }
        String openid = "wx-" + code.substring(0, code.indexOf(':'));
        s.wxTokens.put("code:" + code, openid);
        String token = "wxtoken-" + s.nextId();
        s.wxTokens.put(token, openid);
        // The reply holds only access_token, openid and unionid. WeChat's endpoint also returns
        // expires_in, refresh_token and scope, which are absent here.
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("openid", openid);
        o.addProperty("unionid", "union-" + openid);
        return o;
    }

    private Object wxUserInfo(Request r) {
        String openid = s.wxTokens.get(r.param("access_token"));
        if (openid == null || !openid.equals(r.param("openid"))) {
            throw new ApiError(401, "invalid access_token");
        }
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        o.addProperty("unionid", "union-" + openid);
        // The profile is built from the openid alone, where WeChat returns the user's own values.
        // For example, code "u7:1" gives openid "wx-u7" and nickname "u7". Sex is fixed at 1 and
        // headimgurl is empty. WeChat's province, city, country and privilege fields are not sent.
        o.addProperty("nickname", openid.substring(3));
        o.addProperty("sex", 1);
        o.addProperty("headimgurl", "");
        return o;
    }

    private Object wxLogin(Request r) {
        String openid = required(r, "wechat[openid]", "openid");
        for (User u : s.users.values()) {
            if (openid.equals(u.wechat_openid)) {
                u.last_accessed_at = Store.now();
                return s.profileJson(u, s.newToken(u), null);
            }
        }
        throw new ApiError(404, "该微信尚未关联账号，请先注册");
    }

    private Object wxLink(Request r) {
        User u = me(r);
        String openid = required(r, "wechat[openid]", "openid");
        for (User other : s.users.values()) {
            if (openid.equals(other.wechat_openid) && other != u) {
                throw new ApiError(422, "该微信已关联其他账号");
            }
        }
        u.wechat_openid = openid;
        u.wechat = s.nextId();
        return s.userJson(u);
    }

    private Object wxUnlink(Request r) {
        User u = me(r);
        if (u.wechat == null || !String.valueOf(u.wechat).equals(r.path[1])) {
            throw new ApiError(404, "没有关联微信");
        }
        u.wechat = null;
        u.wechat_openid = null;
        return s.userJson(u);
    }

    // ---- people -------------------------------------------------------------------------------

    private Object userProfile(Request r) {
        User viewer = me(r);
        User u = s.users.get(r.intPath(1));
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return s.profileJson(u, null, viewer);
    }

    /** Keyword, role, status, industry and city filters, as the filter screen sends them. */
    private Object searchPeople(Request r) {
        List<User> found = new ArrayList<User>();
        String[] roles = {null, "技术", "产品", "设计", "运营", "市场", "创始人", "投资人"};
        String[] statuses = {null, "全职创业", "兼职创业", "在职观望"};
        for (User u : s.users.values()) {
            String all = u.name + " " + u.headline + " " + u.areas + " " + u.roles + " " + u.skill_list;
            if (!matches(all, r.param("keyword"))
                    || !inIndustry(u.areas, r.param("industry"))
                    || !matches(u.city, r.param("city"))) {
                continue;
            }
            String role = r.param("role");
            if (role != null) {
                int code = Integer.parseInt(role);
                String name = code == 100 ? "创始人" : code == 10 ? "投资人" : code < roles.length ? roles[code] : null;
                if (name != null && !u.roles.contains(name)) {
                    continue;
                }
            }
            String status = r.param("mStatus");
            if (status != null && Integer.parseInt(status) < statuses.length
                    && !statuses[Integer.parseInt(status)].equals(u.status)) {
                continue;
            }
            found.add(u);
        }
        return Store.page("users", userList(found), r.param("page"));
    }

    private Object experiences(Request r, boolean professional) {
        User u = s.users.get(r.intPath(1));
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return s.experiencesJson(professional ? u.professional_experiences : u.educational_experiences);
    }

    private Object addExperience(Request r, boolean professional) {
        User u = me(r);
        Experience e = new Experience();
        e.server_id = s.nextId();
        if (professional) {
            e.company = required(r, "company", "公司");
            e.title = required(r, "title", "职位");
        } else {
            e.school = required(r, "school", "学校");
            e.degree = required(r, "degree", "学位");
        }
        e.start_year = Integer.parseInt(required(r, "start_year", "开始年份"));
        e.end_year = Integer.parseInt(r.params.getOrDefault("end_year", "0"));
        if (e.end_year != 0 && e.end_year < e.start_year) {
            throw new ApiError(422, "结束年份不能早于开始年份");
        }
        (professional ? u.professional_experiences : u.educational_experiences).add(e);
        return Store.GSON.toJsonTree(e);
    }

    private Object deleteExperience(Request r, boolean professional) {
        List<Experience> list = professional ? me(r).professional_experiences : me(r).educational_experiences;
        for (Iterator<Experience> it = list.iterator(); it.hasNext(); ) {
            if (it.next().server_id == r.intPath(1)) {
                it.remove();
                return s.experiencesJson(list);
            }
        }
        throw new ApiError(404, "经历不存在");
    }

    // ---- friends ------------------------------------------------------------------------------

    private Object friendList(Request r) {
        User u = me(r);
        JsonObject o = Store.page("friends", userList(s.friendsOf(u.server_id)), r.param("page"));
        o.add("pending_friends", users(s.pendingFor(u.server_id)));
        return o;
    }

    private Object userFriends(Request r) {
        me(r);
        if (!s.users.containsKey(r.intPath(1))) {
            throw new ApiError(404, "用户不存在");
        }
        return Store.page("friends", userList(s.friendsOf(r.intPath(1))), r.param("page"));
    }

    private Object addFriend(Request r) {
        User u = me(r);
        User other = s.users.get(r.intPath(1));
        if (other == null || other == u) {
            throw new ApiError(422, "不能添加该用户为好友");
        }
        Friendship f = s.friendship(u.server_id, other.server_id);
        if (f != null && "accepted".equals(f.state)) {
            throw new ApiError(422, "你们已经是好友了");
        }
        if (f == null) {
            f = new Friendship();
            f.server_id = other.server_id;
            f.from_id = u.server_id;
            f.to_id = other.server_id;
            s.friendships.add(f);
        }
        f.state = "pending";
        return new BackendServer.Status(201, s.userJson(other));
    }

    /** Answers the request the user in the path sent to the logged-in user. */
    private Object answerFriend(Request r, boolean accept) {
        User u = me(r);
        Friendship f = s.friendship(u.server_id, r.intPath(1));
        if (f == null || !"pending".equals(f.state) || f.to_id != u.server_id) {
            throw new ApiError(404, "没有该好友请求");
        }
        if (accept) {
            f.state = "accepted";
        } else {
            s.friendships.remove(f);
        }
        return s.userJson(s.users.get(r.intPath(1)));
    }

    private Object deleteFriend(Request r) {
        User u = me(r);
        Friendship f = s.friendship(u.server_id, r.intPath(1));
        if (f == null) {
            throw new ApiError(404, "你们不是好友");
        }
        s.friendships.remove(f);
        return s.userJson(s.users.get(r.intPath(1)));
    }

    private Object searchFriends(Request r) {
        User u = me(r);
        List<User> found = new ArrayList<User>();
        for (User f : s.friendsOf(u.server_id)) {
            if (matches(f.name, r.param("name"))) {
                found.add(f);
            }
        }
        JsonObject o = Store.page("friends", userList(found), r.param("page"));
        o.add("pending_friends", new JsonArray());
        return o;
    }

    // ---- ideas --------------------------------------------------------------------------------

    private Object searchIdeas(Request r) {
        List<Idea> found = new ArrayList<Idea>();
        String[] phases = {null, "想法阶段", "产品开发中", "已上线", "已盈利"};
        for (Idea i : s.ideas.values()) {
            String all = i.title + " " + i.summary + " " + i.description + " " + i.areas;
            if (!matches(all, r.param("keyword")) || !inIndustry(i.areas, r.param("industry"))
                    || !matches(i.city, r.param("city"))) {
                continue;
            }
            String phase = r.param("phase");
            if (phase != null && Integer.parseInt(phase) < phases.length && !phases[Integer.parseInt(phase)].equals(i.phase)) {
                continue;
            }
            found.add(i);
        }
        return Store.page("ideas", ideaList(found), r.param("page"));
    }

    private Object userIdeas(Request r, boolean followed) {
        me(r);
        int id = r.intPath(1);
        return Store.page("ideas", ideaList(followed ? s.followedIdeas(id) : s.ideasOf(id)), r.param("page"));
    }

    /** Only users whose profile and resume are complete may post ideas. */
    private Object authorizedToCreate(Request r) {
        User u = me(r);
        JsonObject o = new JsonObject();
        o.addProperty("authorized_to_create", Store.profileProgress(u) >= 100 && Store.resumeProgress(u) >= 100);
        return o;
    }

    private Object ideaDetails(Request r) {
        User u = me(r);
        Idea i = idea(r);
        JsonObject o = new JsonObject();
        o.add("idea", s.ideaJson(i));
        o.addProperty("has_followed", i.followers.contains(u.server_id));
        o.addProperty("is_owner", i.owner_id == u.server_id);
        return o;
    }

    private void fillIdea(Idea i, Request r) {
        i.title = required(r, "title", "项目名称");
        i.description = r.param("description");
        i.summary = i.description == null ? null : i.description.length() > 40 ? i.description.substring(0, 40) : i.description;
        i.province = r.param("province");
        i.city = r.param("city");
        i.phase = r.param("phase");
        i.investment = r.param("investment");
        i.team_members = r.param("team_members");
        i.url = r.param("url");
        i.areas = commaList(r.params.getOrDefault("areas", ""));
    }

    private Object addIdea(Request r) {
        User u = me(r);
        Idea i = new Idea();
        fillIdea(i, r);
        i.server_id = s.nextId();
        i.owner_id = u.server_id;
        i.created_at = Store.now();
        if (r.files.containsKey("cover")) {
            i.cover_url = s.keepUpload(r.fileNames.get("cover"), r.files.get("cover"));
        }
        s.ideas.put(i.server_id, i);
        return new BackendServer.Status(201, s.ideaJson(i));
    }

    private Object modifyIdea(Request r) {
        Idea i = ownIdea(r, r.intPath(1));
        fillIdea(i, r);
        return s.ideaJson(i);
    }

    private Object deleteIdea(Request r) {
        Idea i = ownIdea(r, r.intPath(1));
        s.ideas.remove(i.server_id);
        s.comments.values().removeIf(c -> c.idea_id == i.server_id);
        return s.ideaJson(i);
    }

    private Object ideaCover(Request r) {
        Idea i = ownIdea(r, r.intPath(1));
        if (!r.files.containsKey("cover")) {
            throw new ApiError(422, "请选择封面");
        }
        i.cover_url = s.keepUpload(r.fileNames.get("cover"), r.files.get("cover"));
        return s.ideaJson(i);
    }

    private Object follow(Request r, boolean follow) {
        User u = me(r);
        Idea i = idea(r);
        if (follow) {
            i.followers.add(u.server_id);
        } else {
            i.followers.remove(u.server_id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_followed", follow);
        o.addProperty("followers_count", i.followers.size());
        return o;
    }

    private Object followers(Request r) {
        me(r);
        List<User> list = new ArrayList<User>();
        for (int id : idea(r).followers) {
            list.add(s.users.get(id));
        }
        return Store.page("users", userList(list), r.param("page"));
    }

    private Object addRequest(Request r) {
        Idea i = ownIdea(r, r.intPath(1));
        Store.Request q = new Store.Request();
        q.server_id = s.nextId();
        q.role = required(r, "role", "合伙人类型");
        q.description = r.param("description");
        q.time = r.param("time");
        q.salary = r.param("salary");
        q.equity = r.param("equity");
        i.requests.add(q);
        return Store.GSON.toJsonTree(q);
    }

    private Object deleteRequest(Request r) {
        for (Idea i : s.ideas.values()) {
            for (Store.Request q : i.requests) {
                if (q.server_id == r.intPath(1)) {
                    ownIdea(r, i.server_id).requests.remove(q);
                    return Store.GSON.toJsonTree(q);
                }
            }
        }
        throw new ApiError(404, "需求不存在");
    }

    private void fillFunding(Funding f, Request r) {
        f.round = required(r, "round", "融资轮次");
        f.amount = r.param("amount");
        f.equity = r.param("equity");
        f.accept_crowd_funding = Boolean.parseBoolean(r.param("accept_crowd_funding"));
    }

    private Object addFunding(Request r) {
        Idea i = ownIdea(r, r.intPath(1));
        Funding f = new Funding();
        fillFunding(f, r);
        f.server_id = s.nextId();
        i.funding_request = f;
        return Store.GSON.toJsonTree(f);
    }

    private Idea ideaOfFunding(Request r) {
        for (Idea i : s.ideas.values()) {
            if (i.funding_request != null && i.funding_request.server_id == r.intPath(1)) {
                return ownIdea(r, i.server_id);
            }
        }
        throw new ApiError(404, "融资需求不存在");
    }

    private Object modifyFunding(Request r) {
        Funding f = ideaOfFunding(r).funding_request;
        fillFunding(f, r);
        return Store.GSON.toJsonTree(f);
    }

    private Object deleteFunding(Request r) {
        Idea i = ideaOfFunding(r);
        Funding f = i.funding_request;
        i.funding_request = null;
        return Store.GSON.toJsonTree(f);
    }

    private Object comments(Request r) {
        Idea i = idea(r);
        JsonArray array = new JsonArray();
        for (Comment c : s.comments.values()) {
            if (c.idea_id == i.server_id) {
                array.add(s.commentJson(c));
            }
        }
        JsonObject o = new JsonObject();
        o.add("comments", array);
        return o;
    }

    private Object addComment(Request r) {
        User u = me(r);
        Comment c = new Comment();
        c.server_id = s.nextId();
        c.idea_id = idea(r).server_id;
        c.user_id = u.server_id;
        c.comment = required(r, "comment", "评论");
        c.created_at = Store.now();
        s.comments.put(c.server_id, c);
        return s.commentJson(c);
    }

    private Object deleteComment(Request r) {
        User u = me(r);
        Comment c = s.comments.get(r.intPath(1));
        if (c == null) {
            throw new ApiError(404, "评论不存在");
        }
        if (c.user_id != u.server_id) {
            throw new ApiError(403, "只能删除自己的评论");
        }
        s.comments.remove(c.server_id);
        return s.commentJson(c);
    }

    // ---- events -------------------------------------------------------------------------------

    private User viewer(Request r) {
        return r.param("private_token") == null ? null : me(r);
    }

    private Object events(Request r) {
        User viewer = viewer(r);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Event e : s.events.values()) {
            list.add(s.eventJson(e, viewer));
        }
        Collections.reverse(list);
        return Store.page("events", list, r.param("page"));
    }

    private Object venues(Request r) {
        JsonArray array = new JsonArray();
        for (Event e : s.events.values()) {
            array.add(s.eventJson(e, null));
        }
        JsonObject o = new JsonObject();
        o.add("events", array);
        return o;
    }

    private Object eventDetails(Request r) {
        JsonObject o = new JsonObject();
        o.add("event", s.eventJson(event(r), me(r)));
        return o;
    }

    private Object attendees(Request r) {
        me(r);
        List<User> list = new ArrayList<User>();
        for (int id : event(r).attendees) {
            list.add(s.users.get(id));
        }
        return Store.page("users", userList(list), r.param("page"));
    }

    private Object attend(Request r, boolean attend) {
        User u = me(r);
        Event e = event(r);
        if (attend && e.is_expired) {
            throw new ApiError(422, "活动已结束");
        }
        if (attend) {
            e.attendees.add(u.server_id);
        } else {
            e.attendees.remove(u.server_id);
        }
        JsonObject o = new JsonObject();
        o.add("event", s.eventJson(e, u));
        return o;
    }

    private Object like(Request r, boolean like) {
        User u = me(r);
        Event e = event(r);
        (like ? e.likes : e.dislikes).add(u.server_id);
        (like ? e.dislikes : e.likes).remove(u.server_id);
        JsonObject o = new JsonObject();
        o.add("event", s.eventJson(e, u));
        return o;
    }

    // ---- chat ---------------------------------------------------------------------------------

    private List<Message> conversation(int me, int other) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : s.messages) {
            if (m.visible_to.contains(me) && ((m.from_id == me && m.to_id == other) || (m.from_id == other && m.to_id == me))) {
                list.add(m);
            }
        }
        return list;
    }

    /** One contact a conversation, newest first; an empty body when there is none. */
    private Object contacts(Request r) {
        User u = me(r);
        List<Integer> others = new ArrayList<Integer>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Message m = s.messages.get(i);
            int other = m.from_id == u.server_id ? m.to_id : m.from_id;
            if (m.visible_to.contains(u.server_id) && (m.from_id == u.server_id || m.to_id == u.server_id) && !others.contains(other)) {
                others.add(other);
            }
        }
        if (others.isEmpty()) {
            return null;
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (int other : others) {
            List<Message> talk = conversation(u.server_id, other);
            Message last = talk.get(talk.size() - 1);
            int unread = 0;
            for (Message m : talk) {
                if (m.to_id == u.server_id && !m.read) {
                    unread++;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("server_id", String.valueOf(other));
            c.addProperty("received_at", last.received_at);
            c.addProperty("recent_message_text", last.text);
            c.addProperty("unreadNumber", unread);
            c.add("dialogist", s.userJson(s.users.get(other)));
            list.add(c);
        }
        return Store.page("contacts", list, r.param("page"));
    }

    private Object deleteConversation(Request r) {
        User u = me(r);
        for (Message m : conversation(u.server_id, r.intPath(1))) {
            m.visible_to.remove(u.server_id);
        }
        return s.userJson(u);
    }

    /**
     * Ten messages a page, newest first, older than last_message_id (0: the newest ones); the
     * answer's last_message_id is the oldest one given, where the next page starts.
     */
    private Object messages(Request r) {
        User u = me(r);
        int other = Integer.parseInt(required(r, "dialogist_id", "dialogist_id"));
        int before = Integer.parseInt(r.params.getOrDefault("last_message_id", "0"));
        List<Message> talk = conversation(u.server_id, other);
        List<Message> older = new ArrayList<Message>();
        for (Message m : talk) {
            if (before == 0 || m.server_id < before) {
                older.add(m);
            }
            if (m.to_id == u.server_id) {
                m.read = true;
            }
        }
        List<Message> page = older.subList(Math.max(0, older.size() - 10), older.size());
        JsonArray array = new JsonArray();
        for (int i = page.size() - 1; i >= 0; i--) {
            array.add(s.messageJson(page.get(i), u));
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_more", older.size() > page.size());
        o.addProperty("last_message_id", page.isEmpty() ? before : page.get(0).server_id);
        o.add("messages", array);
        return o;
    }

    private Object message(Request r) {
        User u = me(r);
        for (Message m : s.messages) {
            if (m.server_id == r.intPath(1) && m.visible_to.contains(u.server_id)) {
                m.read = m.read || m.to_id == u.server_id;
                JsonObject o = new JsonObject();
                o.add("message", s.messageJson(m, u));
                return o;
            }
        }
        throw new ApiError(404, "消息不存在");
    }

    private Object sendMessage(Request r) {
        User u = me(r);
        User other = s.users.get(Integer.parseInt(required(r, "dialogist_id", "dialogist_id")));
        if (other == null) {
            throw new ApiError(404, "用户不存在");
        }
        Message m = new Message();
        m.server_id = s.nextId();
        m.from_id = u.server_id;
        m.to_id = other.server_id;
        m.text = required(r, "text", "消息");
        m.received_at = Store.now();
        m.visible_to.addAll(Arrays.asList(u.server_id, other.server_id));
        s.messages.add(m);
        JsonObject o = new JsonObject();
        o.add("message", s.messageJson(m, u));
        return o;
    }

    private Object deleteMessage(Request r) {
        User u = me(r);
        for (Message m : s.messages) {
            if (m.server_id == r.intPath(1) && m.visible_to.remove(u.server_id)) {
                return s.messageJson(m, u);
            }
        }
        throw new ApiError(404, "消息不存在");
    }

    // ---- reports ------------------------------------------------------------------------------

    private Object report(Request r) {
        Report p = new Report();
        p.reporter_id = me(r).server_id;
        p.flaggable_type = required(r, "flaggable_type", "举报对象");
        p.flaggable_id = Integer.parseInt(required(r, "flaggable_id", "举报内容"));
        p.category = required(r, "category", "举报类型");
        s.reports.add(p);
        return Store.GSON.toJsonTree(p);
    }
}

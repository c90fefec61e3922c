/*
 * Builds the full URL for each backend or third-party call and hands it to one shared asynchronous
 * HTTP client. A caller picks an endpoint by a RequestType constant and calls the overload that
 * matches the HTTP verb and whether it sends a body, path values or both. Each overload switches
 * over only the constants it knows, formats the URL template with any path arguments, and throws
 * NullPointerException for a constant it has no case for. Results come back only through the
 * handler passed in, never as a return value.
 */
package com.albevex.app.network;

import android.annotation.SuppressLint;

import com.albevex.app.AlbevexContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Has no instance fields, so every instance sends its requests through the same static mClient and
 * any instance can be used interchangeably.
 */
public class AsyncHttp {
	/**
	 * Not joined into any template below; every request URL is built from V3_DOMAIN or WX_DOMAIN.
	 */
	public static final String MAIN_DOMAIN = "https://cofounders.example/";
	/**
	 * Every path below starts with "/", so this base must not end in a slash, or each V3 URL would
	 * contain "//". The system property albevex.server, when set, points both this and WX_DOMAIN at
	 * another server, such as the backend stand-in on this machine.
	 */
	public static final String V3_DOMAIN = System.getProperty("albevex.server", "https://api.cofounders.example") + "/api/v3";
	/**
	 * Reads the same property as V3_DOMAIN but without the /api/v3 suffix, so when it is set both
	 * groups of paths go to one host: V3 paths under /api/v3 and the others directly under the
	 * root.
	 */
	public static final String WX_DOMAIN = System.getProperty("albevex.server", "https://api.weixin.qq.com");

	/**
	 * Every URL constant is computed once, when the class is initialized, so setting the system
	 * property after that has no effect on any of them.
	 */
	private static final String url_login = V3_DOMAIN + "/session.json";
	private static final String url_resend_verification_code = V3_DOMAIN
			+ "/identifying_codes/resend.json";
	private static final String url_register = V3_DOMAIN + "/users/signup.json";
	private static final String url_verify_verification_code = V3_DOMAIN
			+ "/phones/verify.json";
	private static final String url_set_avatar = V3_DOMAIN + "/users/avatars.json";
	private static final String url_add_idea = V3_DOMAIN + "/ideas.json";
	private static final String url_modify_skill_list = V3_DOMAIN + "/skills.json";
	private static final String url_set_professional_experience = V3_DOMAIN + "/users/professional_experiences";
	private static final String url_set_educational_experience = V3_DOMAIN + "/users/educational_experiences";
	private static final String url_preference = V3_DOMAIN + "/users/update_accept_call_back";
	private static final String url_set_mobile_number = V3_DOMAIN + "/phones.json";
	/**
	 * Placeholders are filled by String.format in order from the varargs; %s takes any object
	 * through its toString, so a numeric or string id both work here.
	 */
	private static final String url_add_friend = V3_DOMAIN + "/users/%s/friends";
	private static final String url_follow_idea = V3_DOMAIN + "/ideas/%s/follow";
	private static final String url_un_follow_idea = V3_DOMAIN + "/ideas/%s/unfollow";
	/**
	 * The %d placeholder needs an integral value such as Integer or Long; passing the id as a
	 * String makes String.format throw IllegalFormatConversionException before any request is
	 * sent.
	 */
	private static final String url_add_idea_require = V3_DOMAIN + "/ideas/%d/requests";
	private static final String url_report = V3_DOMAIN + "/flaggings";
	private static final String url_wx_get_access_token = WX_DOMAIN
			+ "/sns/oauth2/access_token";
	private static final String url_wx_refresh_token = WX_DOMAIN
			+ "/sns/oauth2/refresh_token";
	private static final String url_wx_check_auth = WX_DOMAIN + "/sns/auth";
	private static final String url_wx_get_user_info = WX_DOMAIN + "/sns/userinfo";
	private static final String url_wx_login = V3_DOMAIN + "/session_with_wechat";
	private static final String url_get_my_profile = V3_DOMAIN + "/users/%s?private_token=%s";
	/**
	 * Argument order is user id, page, token; for example "42", 2 and "abc" give
	 * /users/42/ideas.json?page=2&private_token=abc, while a page passed as "2" fails on %d.
	 */
	private static final String url_get_user_create_idea_list = V3_DOMAIN
			+ "/users/%s/ideas.json?page=%d&private_token=%s";

	private static final String url_get_user_follow_idea_list = V3_DOMAIN
			+ "/users/%s/ideas/followed.json?page=%d&private_token=%s";

	private static final String url_get_idea_details = V3_DOMAIN
			+ "/ideas/%s.json?private_token=%s";

	private static final String url_get_friend_list = V3_DOMAIN
			+ "/friendships.json?page=%d&private_token=%s";

	/**
	 * Both the user id and the page are %d here, so the user id must be a number, unlike the user
	 * idea list templates above, which take it through %s.
	 */
	private static final String url_get_user_friend_list = V3_DOMAIN + "/users/%d/friends.json?page=%d&private_token=%s";
	
	private static final String url_get_user_resume = V3_DOMAIN + "/users/%s/resume?private_token=%s";

	/**
	 * Carries only a page and no token, so formatting it takes exactly one argument and the
	 * request is unauthenticated by URL.
	 */
	private static final String url_get_event_list = V3_DOMAIN + "/explores/events/latest?page=%s";

	private static final String url_get_event_details = V3_DOMAIN + "/events/%s.json?private_token=%s";

	/**
	 * Order is event id as a number, then page, then token; fewer than three arguments make
	 * String.format throw MissingFormatArgumentException.
	 */
	private static final String url_get_event_attendees = V3_DOMAIN + "/events/%d/attendees?page=%s&private_token=%s";
	
	private static final String url_modify_my_profile = V3_DOMAIN + "/users/profile.json";
	
	private static final String url_add_comments = V3_DOMAIN + "/ideas/%s/comments";
	
	private static final String url_delete_comments = V3_DOMAIN + "/comments/%s/delete?private_token=%s";
	
	private static final String url_modify_idea_avatar = V3_DOMAIN + "/ideas/%s/covers.json";
	
	private static final String url_modify_idea = V3_DOMAIN + "/ideas/%s";
	
	private static final String url_delete_idea = V3_DOMAIN + "/ideas/%s";
	
	private static final String url_attend_event = V3_DOMAIN + "/events/%s/apply";
	
	private static final String url_event_recommend = V3_DOMAIN + "/events/%s/like.json";
	
	private static final String url_event_not_recommend = V3_DOMAIN + "/events/%s/unlike.json";
	
	private static final String url_un_attend_event = V3_DOMAIN + "/events/%d/quit";

	private static final String url_accept_friend = V3_DOMAIN + "/friendships/%s/accept";

	private static final String url_deny_friend = V3_DOMAIN + "/friendships/%s/deny";

	private static final String url_reset_password = V3_DOMAIN + "/passwords/reset.json";

	private static final String url_modify_password = V3_DOMAIN + "/passwords/change.json";

	/**
	 * The token is the only placeholder, so this and the verification code template below are
	 * formatted from a single argument.
	 */
	private static final String url_binding_mobile_number = V3_DOMAIN + "/users/update_phone.json?private_token=%s";

	private static final String url_binding_verification_code = V3_DOMAIN + "/users/bind_phone.json?private_token=%s";

	private static final String url_save_email = V3_DOMAIN + "/users/update_email";

	private static final String url_resend_verification_email = V3_DOMAIN + "/users/resend_confirmation_email";

	private static final String url_get_chat_list = V3_DOMAIN + "/contacts";

	/**
	 * Order is last message id, dialogist id, token; all three are %s, so any value type is
	 * accepted and placed as its string form.
	 */
	private static final String url_get_chat_message_list = V3_DOMAIN + "/messages?last_message_id=%s&dialogist_id=%s&private_token=%s";

	private static final String url_send_chat_message = V3_DOMAIN + "/messages.json?private_token=%s";

	private static final String url_delete_friend = V3_DOMAIN + "/friendships/%s/delete.json";

	private static final String url_get_chat_new_message = V3_DOMAIN + "/messages/%s.json?private_token=%s";

	/**
	 * String.format does no percent-encoding, so the page and keyword appear in the query exactly
	 * as given; a keyword containing spaces or an ampersand must be encoded by the caller first.
	 */
	private static final String url_search_project = V3_DOMAIN + "/explores/ideas/search.json?page=%s&keyword=%s";

	private static final String url_search_people = V3_DOMAIN + "/explores/users/search.json?page=%s&keyword=%s";
	
	/**
	 * Has no placeholder, so formatting returns it unchanged whatever arguments are passed.
	 */
	private static final String url_get_map_venues = V3_DOMAIN + "/explores/events/venues.json";
	
	private static final String url_refresh_my_profile = V3_DOMAIN + "/users/reload.json?private_token=%s";
	
	private static final String url_get_comments = V3_DOMAIN + "/ideas/%s/comments?private_token=%s";
	
	private static final String url_get_professional_experience = V3_DOMAIN + "/users/%s/professional_experiences";

	private static final String url_get_educational_experience = V3_DOMAIN + "/users/%s/educational_experiences";
	
	private static final String url_check_user_profile = V3_DOMAIN + "/ideas/authorized_to_create";
	
	private static final String url_add_idea_equity = V3_DOMAIN + "/ideas/%d/funding_requests";
	
	/**
	 * The idea id is %d and must be numeric; page and token follow as %s.
	 */
	private static final String url_get_idea_follower_list = V3_DOMAIN + "/ideas/%d/followers?page=%s&private_token=%s";

	private static final String url_modify_idea_funding = V3_DOMAIN + "/funding_requests/%s";

	private static final String url_delete_idea_funding = V3_DOMAIN + "/funding_requests/%s/delete";

	private static final String url_delete_idea_employee = V3_DOMAIN + "/requests/%s/delete";

	/**
	 * Shares the path of url_get_event_list but adds .json and a private token, so it needs two
	 * arguments where that one needs one.
	 */
	private static final String url_get_user_events = V3_DOMAIN + "/explores/events/latest.json?page=%s&private_token=%s";

	private static final String url_delete_chat_message = V3_DOMAIN + "/messages/%s";

	private static final String url_li_login = V3_DOMAIN + "/session_with_linkedin";

	private static final String url_li_link = V3_DOMAIN + "/linkedins";

	private static final String url_delete_professional_experience = V3_DOMAIN + "/users/professional_experiences/%d";

	private static final String url_delete_educational_experience = V3_DOMAIN + "/users/educational_experiences/%d";

	private static final String url_wx_link = V3_DOMAIN + "/wechats";

	private static final String url_wx_un_link = V3_DOMAIN + "/wechats/%s";

	private static final String url_delete_total_chat_message = V3_DOMAIN + "/contacts/%s";

	private static final String url_li_un_link = V3_DOMAIN + "/linkedins/%s";

	private static final String url_search_friend = V3_DOMAIN + "/friends/search";

	/**
	 * One client for the whole process, public and reassignable; replacing it changes the client
	 * used by every later call from any instance, and each call returns at once while the response
	 * goes to the handler.
	 */
	public static AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * The verb prefix of a constant does not route it; only the overload that has a case for it
	 * does, and a constant may appear in several overloads, such as
	 * POST_BINDING_VERIFICATION_CODE, where the overload chosen decides whether a body is sent. A
	 * new constant needs a case in the overload its callers will use.
	 */
	public static enum RequestType {
		POST_MODIFY_SKILL_LIST,
		POST_SET_MOBILE_NUMBER,
		POST_LOGIN,
		POST_REGISTER,
		POST_VERIFY_VERIFICATION_CODE,
		POST_RESEND_VERIFICATION_CODE,
		POST_SET_AVATAR,
		POST_ADD_FRIEND,
		POST_ADD_IDEA,
		POST_FOLLOW_IDEA,
		POST_UN_FOLLOW_IDEA,
		POST_REPORT,
		GET_WX_GET_ACCESS_TOKEN,
		GET_WX_REFRESH_TOKEN,
		GET_WX_CHECK_AUTH,
		GET_WX_GET_USER_INFO,
		POST_WX_LOGIN,
		GET_GET_MY_PROFILE,
		GET_GET_USER_CREATE_IDEA_LIST,
		GET_GET_USER_FOLLOW_IDEA_LIST,
		GET_GET_IDEA_DETAILS,
		GET_GET_FRIEND_LIST,
		GET_GET_USER_FRIEND_LIST,
		GET_GET_USER_RESUME,
		GET_GET_EVENT_LIST,
		GET_GET_EVENT_DETAILS,
		GET_GET_EVENT_ATTENDEES,
		GET_GET_USER_EVENTS,
		POST_ATTEND_EVENT,
		PUT_MODIFY_MY_PROFILE,
		POST_MODIFY_IDEA_AVATAR,
		PUT_MODIFY_IDEA,
		DELETE_DELETE_IDEA,
		DELETE_UN_ATTEND_EVENT,
		PUT_ACCEPT_FRIEND,
		PUT_DENY_FRIEND,
		POST_RESET_PASSWORD,
		PUT_MODIFY_PASSWORD,
		POST_BINDING_MOBILE_NUMBER,
		POST_BINDING_VERIFICATION_CODE,
		POST_SAVE_EMAIL,
		PUT_RESEND_VERIFICATION_EMAIL,
		GET_GET_CHAT_LIST,
		GET_GET_CHAT_MESSAGE_LIST,
		POST_SEND_CHAT_MESSAGE,
		GET_GET_CHAT_NEW_MESSAGE,
		GET_SEARCH_PROJECT,
		GET_SEARCH_PEOPLE,
		POST_DELETE_FRIEND, 
		GET_GET_MAP_VENUES, 
		GET_REFRESH_MY_PROFILE,
		GET_GET_COMMENTS,
		GET_GET_PROFESSIONAL_EXPERIENCE, 
		GET_GET_IDEA_FOLLOWER_LIST,
		GET_CHECK_USER_PROFILE,
		DELETE_DELETE_COMMENTS,
		POST_PREFERENCE,
		POST_ADD_COMMENTS,
		POST_EVENT_RECOMMEND, 
		POST_ADD_IDEA_REQUIRE, 
		POST_ADD_IDEA_EQUITY,
		POST_EVENT_NOT_RECOMMEND,
		POST_SET_PROFESSIONAL_EXPERIENCE,
		DELETE_DELETE_CHAT_MESSAGE,
		DELETE_DELETE_IDEA_EMPLOYEE,
		POST_SET_EDUCATIONAL_EXPERIENCE,
		PUT_MODIFY_IDEA_FUNDING,
		GET_GET_EDUCATIONAL_EXPERIENCE,
		DELETE_DELETE_EDUCATIONAL_EXPERIENCE,
		DELETE_DELETE_PROFESSIONAL_EXPERIENCE,
		DELETE_DELETE_IDEA_FUNDING,
		POST_SEARCH_FRIENDS,
		POST_LINK_WX,
		DELETE_UN_LINK_WX,
		DELETE_DELETE_TOTAL_CHAT_MESSAGE,
		POST_LINK_LI,
		DELETE_UN_LINK_LI,
		POST_LI_LOGIN

	}

	/**
	 * Handles only endpoints whose URL has no placeholder and sends params as the request body; a
	 * constant that needs path values, such as POST_ADD_FRIEND, reaches the null check here and
	 * throws.
	 */
	public void postRequest(RequestType type, RequestParams params,
							ResponseHandlerInterface handler) {
		// Stays null when no case matches, because none of the switches has a default branch; the
		// null check after each switch relies on that.
		String actionUrl = null;
		switch (type) {

		case POST_LOGIN:
			actionUrl = url_login;
			break;
		case POST_RESEND_VERIFICATION_CODE:
			actionUrl = url_resend_verification_code;
			break;
		case POST_REGISTER:
			actionUrl = url_register;
			break;
		case POST_VERIFY_VERIFICATION_CODE:
			actionUrl = url_verify_verification_code;
			break;
		case POST_SET_AVATAR:
			actionUrl = url_set_avatar;
			break;
		case POST_ADD_IDEA:
			actionUrl = url_add_idea;
			break;
		case POST_MODIFY_SKILL_LIST:
			actionUrl = url_modify_skill_list;
			break;
		case POST_SET_PROFESSIONAL_EXPERIENCE:
			actionUrl = url_set_professional_experience;
			break;
		case POST_SET_EDUCATIONAL_EXPERIENCE:
			actionUrl = url_set_educational_experience;
			break;
		case POST_PREFERENCE:
			actionUrl = url_preference;
			break;
		case POST_REPORT:
			actionUrl = url_report;
			break;
		case POST_SAVE_EMAIL:
			actionUrl = url_save_email;
			break;
		case POST_WX_LOGIN:
			actionUrl = url_wx_login;
			break;
		case POST_LINK_WX:
			actionUrl = url_wx_link;
			break;

		case POST_LI_LOGIN:
			actionUrl = url_li_login;
			break;
		case POST_LINK_LI:
			actionUrl = url_li_link;
			break;
		}
		// request types without a URL here are not supported by this overload
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// The library sends the request on its own threads and reports the outcome to the handler,
		// so nothing after this line sees the response.
		mClient.post(actionUrl, params, handler);
	}

	/**
	 * Formats the path from the varargs and posts with no body; a call of the form (type, handler,
	 * token) resolves to this overload because the handler comes second.
	 */
	public void postRequest(RequestType type, ResponseHandlerInterface handler,
							Object... params) {
		String actionUrl = null;
		switch (type) {

		case POST_BINDING_VERIFICATION_CODE:
			// Given one argument "abc", this yields /users/bind_phone.json?private_token=abc; with
			// no argument String.format throws MissingFormatArgumentException.
			actionUrl = String.format(url_binding_verification_code, params);
			break;

		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// Posts with no RequestParams, so the token in the query string is the only data sent.
		mClient.post(actionUrl, handler);
	}

	/**
	 * String.format uses the default locale for %d here, and this annotation silences the lint
	 * check about that. The method formats pathParams into the path and sends params as the body. The
	 * search friend, mobile number and reset password templates have no placeholder, so pathParams is
	 * ignored for them and may be empty.
	 */
	@SuppressLint("DefaultLocale")
	public void postRequest(RequestType type, RequestParams params,
							ResponseHandlerInterface handler, Object... pathParams) {
		String actionUrl = null;
		switch (type) {

		case POST_BINDING_VERIFICATION_CODE:
			actionUrl = String.format(url_binding_verification_code, pathParams);
			break;

		// The single %s is the idea id, giving /ideas/<id>/comments, while the comment itself
		// travels in params.
		case POST_ADD_COMMENTS:
			actionUrl = String.format(url_add_comments, pathParams);
			break;

	    case POST_EVENT_RECOMMEND:
			actionUrl = String.format(url_event_recommend, pathParams);
			break;

	    case POST_EVENT_NOT_RECOMMEND:
			actionUrl = String.format(url_event_not_recommend, pathParams);
			break;
			
		case POST_SEARCH_FRIENDS:
			actionUrl = String.format(url_search_friend, pathParams);
			break;

		case POST_SET_MOBILE_NUMBER:
			actionUrl = String.format(url_set_mobile_number, pathParams);
			break;

		case POST_FOLLOW_IDEA:
			actionUrl = String.format(url_follow_idea, pathParams);
			break;

		case POST_UN_FOLLOW_IDEA:
			actionUrl = String.format(url_un_follow_idea, pathParams);
			break;

		case POST_ADD_FRIEND:
			actionUrl = String.format(url_add_friend, pathParams);
			break;

		case POST_RESET_PASSWORD:
			actionUrl = String.format(url_reset_password, pathParams);
			break;

		case POST_ATTEND_EVENT:
			actionUrl = String.format(url_attend_event, pathParams);
			break;

		case POST_BINDING_MOBILE_NUMBER:
			actionUrl = String.format(url_binding_mobile_number, pathParams);
			break;

		case POST_SEND_CHAT_MESSAGE:
			actionUrl = String.format(url_send_chat_message, pathParams);
			break;

		case POST_DELETE_FRIEND:
			actionUrl = String.format(url_delete_friend, pathParams);
			break;

        // Both this and the equity template use %d for the idea id, so the id must be passed as a
        // number.
        case POST_ADD_IDEA_REQUIRE:
			actionUrl = String.format(url_add_idea_require, pathParams);
			break;

        case POST_ADD_IDEA_EQUITY:
			actionUrl = String.format(url_add_idea_equity, pathParams);
			break;

        case POST_MODIFY_IDEA_AVATAR:
			actionUrl = String.format(url_modify_idea_avatar, pathParams);
			break;

		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// The formatted path and the separate params body go out together, so path values never
		// need to be repeated inside params.
		mClient.post(actionUrl, params, handler);
	}

	/**
	 * Sends everything in the URL: path and query values come only from the varargs, and no
	 * RequestParams are attached to the GET.
	 */
	@SuppressLint("DefaultLocale")
	public void getRequest(RequestType type, ResponseHandlerInterface handler,
						   Object... params) {
		String actionUrl = null;
		switch (type) {
		case POST_SET_EDUCATIONAL_EXPERIENCE:
			actionUrl = String.format(url_set_educational_experience, params);
			break;
		case GET_REFRESH_MY_PROFILE:
			actionUrl = String.format(url_refresh_my_profile, params);
			break;
		case GET_GET_PROFESSIONAL_EXPERIENCE:
			actionUrl = String.format(url_get_professional_experience, params);
			break;
		case GET_GET_EDUCATIONAL_EXPERIENCE:
			actionUrl = String.format(url_get_educational_experience, params);
			break;
		case GET_GET_USER_EVENTS:
			actionUrl = String.format(url_get_user_events, params);
			break;
		case GET_GET_COMMENTS:
			actionUrl = String.format(url_get_comments, params);
			break;
		case GET_GET_MAP_VENUES:
			actionUrl = String.format(url_get_map_venues, params);
			break;
		case GET_SEARCH_PEOPLE:
			actionUrl = String.format(url_search_people, params);
			break;
		case GET_SEARCH_PROJECT:
			// Order is page then keyword, matching the template; the keyword is placed without
			// encoding.
			actionUrl = String.format(url_search_project, params);
			break;
		case GET_GET_MY_PROFILE:
			actionUrl = String.format(url_get_my_profile, params);
			break;
		case GET_GET_USER_CREATE_IDEA_LIST:
			actionUrl = String.format(url_get_user_create_idea_list, params);
			break;
		case GET_GET_USER_FOLLOW_IDEA_LIST:
			actionUrl = String.format(url_get_user_follow_idea_list, params);
			break;
		case GET_GET_IDEA_DETAILS:
			actionUrl = String.format(url_get_idea_details, params);
			break;
		case GET_GET_FRIEND_LIST:
			actionUrl = String.format(url_get_friend_list, params);
			break;
		case GET_GET_USER_FRIEND_LIST:
			actionUrl = String.format(url_get_user_friend_list, params);
			break;
		case GET_GET_USER_RESUME:
			actionUrl = String.format(url_get_user_resume, params);
			break;
		case GET_GET_EVENT_LIST:
			actionUrl = String.format(url_get_event_list, params);
			break;
		case GET_GET_EVENT_DETAILS:
			actionUrl = String.format(url_get_event_details, params);
			break;
		// The first argument fills %d, so the event id must be numeric even though
		// GET_GET_EVENT_DETAILS accepts it through %s.
		case GET_GET_EVENT_ATTENDEES:
			actionUrl = String.format(url_get_event_attendees, params);
			break;
		case GET_GET_CHAT_MESSAGE_LIST:
			actionUrl = String.format(url_get_chat_message_list, params);
			break;
		case GET_GET_CHAT_NEW_MESSAGE:
			actionUrl = String.format(url_get_chat_new_message, params);
			break;
            case GET_GET_IDEA_FOLLOWER_LIST:
                actionUrl = String.format(url_get_idea_follower_list, params);
                break;
		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// Uses the get variant without params, so any query must already be inside actionUrl.
		mClient.get(actionUrl, handler);
	}

	/**
	 * Here the query comes from params, which the library appends to the URL, so the third-party
	 * paths are used unchanged and their values travel only in params.
	 */
	public void getRequest(RequestType type, RequestParams params,
						   ResponseHandlerInterface handler) {
		String actionUrl = null;
		switch (type) {
		case GET_CHECK_USER_PROFILE:
			actionUrl = url_check_user_profile;
			break;
		case GET_WX_CHECK_AUTH:
			actionUrl = url_wx_check_auth;
			break;
		case GET_WX_GET_ACCESS_TOKEN:
			actionUrl = url_wx_get_access_token;
			break;
		case GET_WX_GET_USER_INFO:
			actionUrl = url_wx_get_user_info;
			break;
		case GET_WX_REFRESH_TOKEN:
			actionUrl = url_wx_refresh_token;
			break;
		case GET_GET_CHAT_LIST:
			// The RequestParams object becomes the single format argument, but the template has no
			// placeholder, so the result equals url_get_chat_list and params still reach the query
			// through the get call.
			actionUrl = String.format(url_get_chat_list, params);
			break;
		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		mClient.get(actionUrl, params, handler);
	}

	/**
	 * Handles only fixed paths; the body comes from params and no path formatting happens.
	 */
	public void putRequest(RequestType type, RequestParams params,
						   ResponseHandlerInterface handler) {
		String actionUrl = null;
		switch (type) {

		case PUT_MODIFY_MY_PROFILE:
			actionUrl = url_modify_my_profile;
			break;
		case PUT_RESEND_VERIFICATION_EMAIL:
			actionUrl = url_resend_verification_email;
			break;
		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		mClient.put(actionUrl, params, handler);
	}

	/**
	 * The path is formatted from pathParams and the body is taken from params. The
	 * PUT_MODIFY_PASSWORD template has no placeholder, so pathParams may be empty for it.
	 */
	public void putRequest(RequestType type, RequestParams params,
						   ResponseHandlerInterface handler, Object... pathParams) {
		// Each template here takes a single id through %s, except PUT_MODIFY_PASSWORD, which takes
		// none.
		String actionUrl = null;
		switch (type) {
		case PUT_ACCEPT_FRIEND:
			actionUrl = String.format(url_accept_friend, pathParams);
			break;
		case PUT_DENY_FRIEND:
			actionUrl = String.format(url_deny_friend, pathParams);
			break;
		case PUT_MODIFY_PASSWORD:
			actionUrl = String.format(url_modify_password, pathParams);
			break;

		case PUT_MODIFY_IDEA:
			actionUrl = String.format(url_modify_idea, pathParams);
			break;
			
        case PUT_MODIFY_IDEA_FUNDING:
            actionUrl = String.format(url_modify_idea_funding, pathParams);
            break;
		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// Same send step as the fixed-path PUT overload, so both overloads differ only in how the
		// URL is built.
		mClient.put(actionUrl, params, handler);
	}

	/**
	 * Sends a DELETE with no body or params, so every id and the token must be formatted into the
	 * path.
	 */
	public void deleteRequest(RequestType type, ResponseHandlerInterface handler,
							  Object... params) {
		String actionUrl = null;
		switch (type) {
		case DELETE_DELETE_COMMENTS:
			actionUrl = String.format(url_delete_comments, params);
			break;
			// The experience id fills %d and must be numeric; no token is in this template, so
			// nothing else identifies the user in the URL.
			case DELETE_DELETE_EDUCATIONAL_EXPERIENCE:
				actionUrl = String.format(url_delete_educational_experience, params);
				break;
			case DELETE_DELETE_PROFESSIONAL_EXPERIENCE:
				actionUrl = String.format(url_delete_professional_experience, params);
				break;

		}
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		mClient.delete(actionUrl, handler);
	}

	/**
	 * Formats ids from pathParams and, unlike the overload above, also sends params with the
	 * request, tied to the application-wide AlbevexContext instance rather than a caller's
	 * context.
	 */
	public void deleteRequest(RequestType type, RequestParams params,
							  ResponseHandlerInterface handler, Object... pathParams) {
		String actionUrl = null;
		switch (type) {
		case DELETE_DELETE_COMMENTS:
			actionUrl = String.format(url_delete_comments, pathParams);
			break;
		case DELETE_DELETE_EDUCATIONAL_EXPERIENCE:
			actionUrl = String.format(url_delete_educational_experience, pathParams);
			break;
		case DELETE_DELETE_PROFESSIONAL_EXPERIENCE:
			actionUrl = String.format(url_delete_professional_experience, pathParams);
			break;

		case DELETE_DELETE_IDEA:
			actionUrl = String.format(url_delete_idea, pathParams);
			break;
			
		// The event id fills %d here, so it must be numeric, while attending an event takes it
		// through %s.
		case DELETE_UN_ATTEND_EVENT:
			actionUrl = String.format(url_un_attend_event, pathParams);
			break;
            case DELETE_DELETE_IDEA_FUNDING:
                actionUrl = String.format(url_delete_idea_funding, pathParams);
                break;
            case DELETE_DELETE_IDEA_EMPLOYEE:
                actionUrl = String.format(url_delete_idea_employee, pathParams);
                break;
		// Uses the same /messages/ base as sending, with the message id as the only path value.
		case DELETE_DELETE_CHAT_MESSAGE:
			actionUrl = String.format(url_delete_chat_message, pathParams);
			break;

			case DELETE_UN_LINK_WX:
				actionUrl = String.format(url_wx_un_link, pathParams);
				break;
			case DELETE_UN_LINK_LI:
				actionUrl = String.format(url_li_un_link, pathParams);
				break;
			case DELETE_DELETE_TOTAL_CHAT_MESSAGE:
				actionUrl = String.format(url_delete_total_chat_message, pathParams);
				break;

		}
		// Reached with null when the constant has no case in this overload, including constants
		// that only the other deleteRequest handles.
		if (actionUrl == null) {
			throw new NullPointerException();
		}

		// no extra headers; the request params are sent with the DELETE
		mClient.delete(AlbevexContext.getInstance(), actionUrl, null, params, handler);
	}

}

/* Stand-in for the VK API library (stubs/): builds the OAuth URL and reads the redirect; no network. */
package com.perm.kate.api;

import com.perm.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Auth {
	public static final String redirect_url = "https://oauth.vk.com/blank.html";

	public static String getUrl(String api_id, String settings) {
		return "https://oauth.vk.com/authorize?client_id=" + api_id + "&display=mobile&scope=" + settings
				+ "&redirect_uri=" + code(redirect_url, true) + "&response_type=token";
	}

	/** {access_token, user_id} from the redirect's fragment or query; throws if either is missing or an error is reported. */
	public static String[] parseRedirectUrl(String url) throws Exception {
		String error = param(url, "error");
		if (error != null)
			throw new Exception("VK authorization failed: " + error + " " + param(url, "error_description"));
		String token = param(url, "access_token"), userId = param(url, "user_id");
		if (token == null || token.isEmpty() || userId == null || userId.isEmpty())
			throw new Exception("VK authorization failed: no access_token or user_id in " + url);
		return new String[] { token, userId };
	}

	private static String param(String url, String name) {
		String value = Utils.extractPattern(url, "[#?&]" + name + "=([^&#]*)");
		return value == null ? null : code(value, false);
	}

	private static String code(String s, boolean encode) {
		try {
			return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Receives the referrer broadcast, splits its "referrer" extra into key and value pairs and prints
 * them to standard output. Pairs are separated by "&", split at the first "=", and each side is
 * URL-decoded as UTF-8. A decoding failure makes the parser return null, and nothing is printed.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Listens for the referrer broadcast event and prints its parameters.
 */
public class ReferredHandler extends BroadcastReceiver {
	private static final Pattern PARAM_SEPARATOR = Pattern.compile("&");

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Map<String, String> params = ReferredHandler.parseReferrer(referrer);
		if (params != null) {
			System.out.println("ReferredHandler.onReceive - Params are: " + params);
		}
	}

	/**
	 * For "a=1&b=x%20y&c", this yields a=1 and b=x y, while "c" has no "=" and is skipped. Later
	 * "=" signs stay in the value, a repeated key keeps its last value, and insertion order is
	 * preserved.
	 */
	private static Map<String, String> parseReferrer(String referrer) {
		Map<String, String> referralParams = new LinkedHashMap<String, String>();
		for (String param : ReferredHandler.PARAM_SEPARATOR.split(referrer)) {
			int index = param.indexOf('=');
			if (index < 0) {
				continue;
			}
			try {
				String key = URLDecoder.decode(param.substring(0, index), "UTF-8");
				String value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
				referralParams.put(key, value);
			} catch (UnsupportedEncodingException ignore) {
				return null;
			}
		}
		return referralParams;
	}

}

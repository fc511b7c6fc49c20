/*
 * Receives the Twitter Kit login result and turns the session into a token string, which it passes
 * to loginWithServiceToken under the "twitter" service.
 */
package flipboard.activities;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class LoginActivityTwitterCallback extends Callback<TwitterSession> {
	
	final LoginActivity activity;
	
	LoginActivityTwitterCallback(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void success(Result<TwitterSession> result) {
		TwitterSession session = result.data;
		TwitterAuthToken authToken = session.getAuthToken();
		// Builds a query-style string such as
		// oauth_token=T&oauth_token_secret=S&user_id=42&screen_name=N; %d requires getUserId to
		// return an integer type.
		String token = String.format("oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s",
				authToken.token, authToken.secret, session.getUserId(), session.getUserName());
		LoginActivity.loginWithServiceToken(activity, "twitter", token);
	}
	
	/**
	 * A failure is ignored: no dialog and no log are produced, and signedIn is left as it was.
	 */
	@Override
	public final void failure(TwitterException exception) {
	}
}

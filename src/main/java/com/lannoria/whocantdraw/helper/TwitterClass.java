package com.lannoria.whocantdraw.helper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * One Twitter session for the app. Consumer key, secret and URLs come from twitter4j's own
 * configuration (twitter4j.properties or twitter4j.* system properties).
 */
public class TwitterClass {

	private static TwitterClass instance;
	private TwitterFactory twitterFactory = new TwitterFactory();
	private Twitter twitter = twitterFactory.getInstance();
	private RequestToken requestToken;

	public static synchronized TwitterClass getInstance() {
		if (instance == null) {
			instance = new TwitterClass();
		}
		return instance;
	}

	// Drops the session, so the next sign-in starts anew
	public static synchronized void reset() {
		instance = null;
	}

	public Twitter getTwitter() {
		return twitter;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	// Factory and Twitter now carry the access token
	public void setTwitterFactory(AccessToken accessToken) {
		twitterFactory = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthAccessToken(accessToken.getToken())
				.setOAuthAccessTokenSecret(accessToken.getTokenSecret()).build());
		twitter = twitterFactory.getInstance();
	}

	// Asks once and keeps it, so the token traded after the browser returns is the same; null on failure
	public synchronized RequestToken getRequestToken(String callback) {
		if (requestToken == null) {
			try {
				requestToken = twitter.getOAuthRequestToken(callback);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return requestToken;
	}
}

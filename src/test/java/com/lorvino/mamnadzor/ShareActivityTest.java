package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.perm.kate.api.Api;
import com.perm.kate.api.Auth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.categoriesLoaded();
		// Resets the static state that Session, Request.lastMessage and Api.posts hold across
		// tests, so that every assertion sees only this test's posts.
		Session.setActiveSession(null);
		Request.lastMessage = null;
		Api.posts.clear();
	}

	@After
	public void uncheckAll() {
		// The check state is static on the enum, so without this a check left by one test would
		// show on the next test's screen.
		for (ShareActivity.Button b : ShareActivity.Button.values())
			if (b.isChecked())
				b.uncheck();
	}

	/** ShareActivity as TodoActivity starts it after a sent review with one photo. */
	private static ShareActivity share() throws Exception {
		// Here ID is a long, unlike the int the card passes; ATTS counts the attachments and ATTn
		// holds each one's URL, which the tweet test later finds in the shared text.
		Intent i = new Intent(TestSupport.app(), ShareActivity.class);
		i.putExtra("ID", 101L);
		i.putExtra("TITLE", "Поликлиника");
		i.putExtra("TEXT", "Очередь");
		i.putExtra("LAT", 55.75);
		i.putExtra("LON", 37.62);
		i.putExtra("ATTS", 1);
		i.putExtra("ATT0", "http://android.upload-service.example/img/1.jpg");
		return (ShareActivity) TestSupport.start(i);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.text_share)).getText().toString();
	}

	private static void assertClosedWithOk(Activity a) {
		assertTrue(a.isFinishing());
		// Both are needed: finishing alone does not show which result code the caller receives.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Opens the ShareWebActivity the share screen started and simulates a page start at url. */
	private static ShareWebActivity webPage(Activity share, String expectedType, String url) throws Exception {
		// This takes the started intent off the queue, so callers that also need it for
		// receiveResult peek at it first.
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(expectedType, next.getStringExtra("TYPE"));
		ShareWebActivity web = (ShareWebActivity) TestSupport.start(next);
		WebView wv = (WebView) web.findViewById(R.id.webShare);
		// Compared by prefix, since the loaded URL may carry more parameters; on failure the
		// message is the URL that was actually loaded.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith(url));
		return web;
	}

	private static void pageStarted(Activity web, String url) {
		WebView wv = (WebView) web.findViewById(R.id.webShare);
		// Calls the client's onPageStarted directly; ShareWebActivity reacts there to the redirect
		// URLs, finishing with a result.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
	}

	@Test
	public void vkLogsInOnTheWebThenPostsToTheCommunityAndTheUserWall() throws Exception {
		ShareActivity share = share();
		// Without a stored token, the VK button starts the web login instead of checking at once.
		click(share, R.id.imageButton1);
		// Only peeked, so webPage can still take it and receiveResult can match it as the request.
		Intent login = shadowOf(share).peekNextStartedActivity();
		ShareWebActivity web = webPage(share, "VK", Auth.getUrl("YOUR_VK_APP_ID", "wall"));
		// Token and user_id travel in the redirect's fragment; user 42 becomes the owner of the
		// second post.
		pageStarted(web, Auth.redirect_url + "#access_token=tok&expires_in=0&user_id=42");
		assertTrue(web.isFinishing());
		// Hands the web activity's result to the share screen, which stores the token and then
		// checks VK.
		shadowOf(share).receiveResult(login, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("tok", PreferenceManager.getDefaultSharedPreferences(share).getString(VkontakteAccount.TOKEN, null));
		assertTrue(ShareActivity.Button.VK.isChecked());

		click(share, R.id.button_share);
		TestSupport.waitFor(() -> share.isFinishing());
		// Two wall posts: first to the fixed negative owner id, then to the user's own wall with
		// the stored token.
		assertEquals(2, Api.posts.size());
		assertEquals(-59704430, Api.posts.get(0).ownerId);
		assertEquals(42, Api.posts.get(1).ownerId);
		assertTrue(Api.posts.get(1).message.contains("Поликлиника") && Api.posts.get(1).message.contains("Очередь"));
		assertEquals("tok", Api.posts.get(1).accessToken);
		// Posting unchecks the target, so a later screen starts with it unchecked.
		assertFalse(ShareActivity.Button.VK.isChecked());
		assertClosedWithOk(share);
	}

	@Test
	public void aVkLoginErrorIsCancelledAndLeavesVkUnchecked() throws Exception {
		ShareActivity share = share();
		click(share, R.id.imageButton1);
		Intent login = shadowOf(share).peekNextStartedActivity();
		ShareWebActivity web = webPage(share, "VK", "https://oauth.vk.com/authorize");
		// An error fragment instead of a token ends the page with RESULT_CANCELED and stores no
		// token.
		pageStarted(web, Auth.redirect_url + "#error=access_denied&error_description=denied");
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		shadowOf(share).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertFalse(ShareActivity.Button.VK.isChecked());
		assertNull(PreferenceManager.getDefaultSharedPreferences(share).getString(VkontakteAccount.TOKEN, null));
	}

	@Test
	public void twitterWithoutItsAppTweetsThroughTheWebIntentPage() throws Exception {
		ShareActivity share = share();
		// With no app registered for the plain-text ACTION_SEND, sharing goes through the web
		// intent page, whose text carries title, review and photo URL.
		click(share, R.id.imageButton4);
		click(share, R.id.button_share);
		Intent tweet = shadowOf(share).peekNextStartedActivity();
		ShareWebActivity web = webPage(share, "TWITTER", "http://www.twitter.com/intent/tweet?text=");
		String text = Uri.parse(tweet.getStringExtra("URL")).getQueryParameter("text");
		assertTrue(text, text.contains("Поликлиника") && text.contains("Очередь")
				&& text.contains("http://android.upload-service.example/img/1.jpg"));
		// The complete page finishes the web activity; the share screen then unchecks Twitter and,
		// with no other target, closes with OK.
		pageStarted(web, "https://twitter.com/intent/tweet/complete?latest_status_id=511377874952015872&original_referer=x");
		assertTrue(web.isFinishing());
		shadowOf(share).receiveResult(tweet, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertFalse(ShareActivity.Button.TWITTER.isChecked());
		assertClosedWithOk(share);
	}

	@Test
	public void twitterWithItsAppInstalledSendsTheTextToIt() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.twitter.android";
		ri.activityInfo.name = "com.twitter.android.PostActivity";
		// Registers an activity of that package for plain-text ACTION_SEND, which makes
		// ShareActivity address its send intent to that package instead of opening the web page.
		shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(send, ri);
		ShareActivity share = share();
		click(share, R.id.imageButton4);
		click(share, R.id.button_share);
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, next.getAction());
		assertEquals("com.twitter.android", next.getPackage());
		assertTrue(next.getStringExtra(Intent.EXTRA_TEXT).contains("Очередь"));
	}

	@Test
	public void facebookOpensWithPublishActionsAndPostsTheStatus() throws Exception {
		ShareActivity share = share();
		// Checking Facebook opens a session with publish_actions at once; no web step is involved.
		click(share, R.id.imageButton2);
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		click(share, R.id.button_share);
		// %n is the JVM's line separator, so the expected text follows the platform's newline.
		assertEquals(String.format("Отзыв к учреждению \"Поликлиника\":%nОчередь"), Request.lastMessage);
		assertClosedWithOk(share);
	}

	@Test
	public void googlePlusChecksOnlyWithPlayServicesAndSharesThroughItsIntent() throws Exception {
		// Without the Play services package the Google button refuses to check; once it is
		// installed, the same click succeeds.
		shadowOf(TestSupport.app().getPackageManager()).removePackage("com.google.android.gms");
		ShareActivity share = share();
		click(share, R.id.imageButton3);
		assertFalse(ShareActivity.Button.GOOGLE.isChecked());
		TestSupport.installPlayServices();
		click(share, R.id.imageButton3);
		assertTrue(ShareActivity.Button.GOOGLE.isChecked());
		click(share, R.id.button_share);
		Intent plus = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, plus.getAction());
		assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).startsWith("Поликлиника:\nОчередь"));
		// The share screen waits for the send activity's result before it finishes.
		assertFalse(share.isFinishing());
		shadowOf(share).receiveResult(plus, Activity.RESULT_OK, null);
		assertClosedWithOk(share);
	}

	@Test
	public void withNothingCheckedTheButtonReadsCloseAndCloses() throws Exception {
		ShareActivity share = share();
		assertEquals("Закрыть", label(share));
		click(share, R.id.button_share);
		assertTrue(share.isFinishing());
	}

	@Test
	public void checkedTargetsArePostedInTurnAndTheLastClosesWithOk() throws Exception {
		ShareActivity share = share();
		click(share, R.id.imageButton2);
		click(share, R.id.imageButton3);
		// The bottom button's label follows the checks: "Закрыть" with none, "Поделиться" with
		// any.
		assertEquals("Поделиться", label(share));
		click(share, R.id.button_share);
		// Facebook posts at once; Google then starts its intent, and only that result, even
		// RESULT_CANCELED, closes the screen with OK.
		assertTrue(Request.lastMessage.contains("Очередь"));
		assertFalse(share.isFinishing());
		Intent plus = shadowOf(share).getNextStartedActivity();
		shadowOf(share).receiveResult(plus, Activity.RESULT_CANCELED, null);
		assertClosedWithOk(share);
	}

	@Test
	public void aCheckKeptFromAnEarlierScreenShowsOnTheNextOne() throws Exception {
		click(share(), R.id.imageButton4); // checked, then the screen is left without sharing
		ShareActivity next = share();
		ImageView twitter = (ImageView) next.findViewById(R.id.imageButton4);
		// The check kept on the enum shows as the active drawable on the new screen.
		assertEquals(R.drawable.share_twitter_active, shadowOf(twitter.getDrawable()).getCreatedFromResId());
		assertEquals("Поделиться", label(next));
	}

	@Test
	public void thanksSharesTitleAndTextAndClosesWithOkOnAnyResult() throws Exception {
		Intent i = new Intent(TestSupport.app(), ThanksActivity.class);
		i.putExtra("TITLE", "Поликлиника");
		i.putExtra("TEXT", "Очередь");
		ThanksActivity thanks = (ThanksActivity) TestSupport.start(i);
		((ViewGroup) ((ViewGroup) thanks.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		Intent next = shadowOf(thanks).getNextStartedActivity();
		assertEquals(new ComponentName(thanks, ShareActivity.class), next.getComponent());
		assertEquals("Поликлиника", next.getStringExtra("TITLE"));
		assertEquals("Очередь", next.getStringExtra("TEXT"));
		assertEquals("Закрыть", label((Activity) TestSupport.start(next)));
		// Even a cancelled share closes ThanksActivity with RESULT_OK.
		shadowOf(thanks).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertClosedWithOk(thanks);
	}
}

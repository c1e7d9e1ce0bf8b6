package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

	@Test
	public void aReviewFromTheCardSendsTheTextAndPhotosThenOpensTheShare() throws Exception {
		TestSupport.categoriesLoaded();
		Activity card = CommentsTest.card(106);
		find(card.getWindow().getDecorView(), "Написать").performClick();
		// The card's click only records the intent, so TestSupport.start has to launch it for the
		// review screen to run at all.
		Activity todo = TestSupport.start(shadowOf(card).getNextStartedActivity());
		String shown = TestSupport.texts(todo.getWindow().getDecorView());
		// The whole on-screen text is the assertion message, so a failure shows what was displayed
		// instead of the expected title and address.
		assertTrue(shown, shown.contains("МФЦ района Тверской\nМосква, Моховая ул., д. 11\n"));

		ViewGroup bar = todo.findViewById(R.id.inner_images);
		photo(todo, R.id.button_addphoto, Intent.ACTION_PICK, "content://gallery/1");
		// Closing the only preview empties the bar, and the outer container must then be GONE; the
		// two photos added next bring it back to VISIBLE.
		bar.getChildAt(0).findViewById(R.id.preview_close).performClick();
		assertEquals(0, bar.getChildCount());
		assertEquals(View.GONE, todo.findViewById(R.id.outer_images).getVisibility());
		photo(todo, R.id.button_addphoto, Intent.ACTION_PICK, "content://gallery/2");
		// The camera button asks through a chooser (ACTION_CHOOSER), yet a Uri it returns is
		// handled like a gallery pick and adds a second preview.
		photo(todo, R.id.button_makeshot, Intent.ACTION_CHOOSER, "content://gallery/3");
		assertEquals(2, bar.getChildCount());
		assertNotNull(((ImageView) bar.getChildAt(1).findViewById(R.id.preview_content)).getDrawable());
		assertEquals(View.VISIBLE, todo.findViewById(R.id.outer_images).getVisibility());
		todo.findViewById(R.id.button_makeshot).performClick(); // a camera that hands back a thumbnail alone
		shadowOf(todo).receiveResult(shadowOf(todo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// A result carrying only a Bitmap in the data extra, with no Uri, adds no preview, so the
		// count stays at 2.
		assertEquals(2, bar.getChildCount());
		photo(todo, R.id.button_addphoto, Intent.ACTION_PICK, "content://downloads/4"); // the media store knows it not
		// Only the authority gallery has a provider registered, so this Uri's orientation query
		// finds nothing, yet a third preview with an image still appears.
		assertNotNull(((ImageView) bar.getChildAt(2).findViewById(R.id.preview_content)).getDrawable());

		// The nanosecond suffix makes the text unique, so the server row found below is this run's
		// and not one left by an earlier run.
		String text = "Review " + System.nanoTime();
		Intent share = send(todo, text);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(106, share.getIntExtra("ID", 0));
		assertEquals("МФЦ района Тверской", share.getStringExtra("TITLE"));
		assertEquals(text, share.getStringExtra("TEXT"));
		assertEquals(55.7545, share.getDoubleExtra("LAT", 0), 1e-6);
		assertEquals(37.611, share.getDoubleExtra("LON", 0), 1e-6);
		// The three attachments are gallery/2, gallery/3 and downloads/4: the closed gallery/1 and
		// the thumbnail-only result are not sent.
		assertEquals(3, share.getIntExtra("ATTS", 0));
		String row = null;
		// The server answers one review per line, with fields split by semicolons; the row whose
		// field equals the text is kept, and if none matches, row stays null and the split below
		// throws NullPointerException.
		for (String line : post("http://android.appserver.example/comment_list.php", "v=4&id=106"))
			if (line.contains(";" + text + ";"))
				row = line;
		// The fifth field holds comma-separated image ids, and the order matters: id i must build
		// the URL sent as extra ATTi.
		String[] images = row.split(";")[4].split(",");
		assertEquals(3, images.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("http://android.upload-service.example/images/" + images[i] + ".jpg", share.getStringExtra("ATT" + i));
			try (InputStream in = new URL(share.getStringExtra("ATT" + i)).openStream()) {
				// Only the first byte is read, and 0xFF is the first byte of every JPEG's
				// start-of-image marker.
				assertEquals(0xFF, in.read()); // a JPEG
			}
		}
	}

	@Test
	public void emptyTextOnlyWarnsAndARejectedSendGivesTheFailureToast() throws Exception {
		TestSupport.categoriesLoaded();
		// The screen is started directly with ID 999, not from a card; setup() runs it through
		// create, start and resume before the taps.
		ActivityController<TodoActivity> c = Robolectric.buildActivity(TodoActivity.class,
				new Intent(TestSupport.app(), TodoActivity.class).putExtra("ID", 999)).setup();
		Activity todo = c.get();
		find(todo.getWindow().getDecorView(), "Отправить").performClick();
		assertEquals("Вы не ввели текст сообщения.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no sending started
		((EditText) todo.findViewById(R.id.edit_comment)).setText("No such organisation");
		find(todo.getWindow().getDecorView(), "Отправить").performClick();
		// The toast comes only after the send attempt ends, so the test waits for it and then
		// checks that no share screen was started.
		TestSupport.waitFor(() -> "Не удалось отправить отзыв.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(todo).getNextStartedActivity());
		c.pause().resume(); // the user leaves and comes back
		// The dialog raised for the send must not be showing again once the activity has been
		// paused and resumed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aReviewFromTheMainScreenEndsOnTheOrganisationCard() throws Exception {
		TestSupport.installPlayServices();
		TestSupport.setFix(55.7335, 37.6190); // 106 is 2.4 km away, beyond the nearest list
		Activity main = TestSupport.startFromLauncher();
		ListView nearest = main.findViewById(R.id.listNearest);
		// The nearest list must have items before the comment button is tapped.
		TestSupport.waitFor(() -> nearest.getAdapter() != null && nearest.getAdapter().getCount() > 0);
		main.findViewById(R.id.comment_btn).performClick();
		Intent chooseIntent = shadowOf(main).getNextStartedActivity();
		assertTrue(chooseIntent.getBooleanExtra("COMMENT", false));
		ChooseActivity choose = (ChooseActivity) TestSupport.start(chooseIntent);
		((EditText) choose.findViewById(R.id.searchEdit)).setText("МФЦ");
		// The search runs through its click handler directly; a null view is passed because no
		// button is tapped.
		choose.onSearchClick(null);
		TestSupport.waitFor(() -> choose.getListAdapter().getCount() > 0);
		// The first result must be organisation 106, which the ID assertion below checks.
		shadowOf(choose.getListView()).performItemClick(0);
		Intent todoIntent = shadowOf(choose).getNextStartedActivity();
		assertEquals(106, todoIntent.getIntExtra("ID", 0));
		Activity todo = TestSupport.start(todoIntent);
		assertTrue(TestSupport.texts(todo.getWindow().getDecorView()).contains("МФЦ района Тверской\nМосква, Моховая ул., д. 11\n"));

		Intent share = send(todo, "From the main screen " + System.nanoTime());
		assertEquals("МФЦ района Тверской", share.getStringExtra("TITLE"));
		assertEquals(55.7545, share.getDoubleExtra("LAT", 0), 1e-6);
		assertEquals(37.611, share.getDoubleExtra("LON", 0), 1e-6);
		// Cancelling the share screen must finish the review screen. Its result code and intent
		// are then handed to ChooseActivity by hand, which must open the card for 106 and finish
		// itself.
		shadowOf(todo).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertTrue(todo.isFinishing());
		shadowOf(choose).receiveResult(todoIntent, shadowOf(todo).getResultCode(), shadowOf(todo).getResultIntent());
		Intent card = shadowOf(choose).getNextStartedActivity();
		assertEquals(OrgViewActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(106, card.getIntExtra("ID", 0));
		assertTrue(choose.isFinishing());
	}

	/** The gallery or camera hands back a content Uri whose bytes are stubs/data/images/1.jpg. */
	static void photo(Activity todo, int button, String action, String uri) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		byte[] jpeg = Files.readAllBytes(Paths.get("stubs/data/images/1.jpg"));
		// Each open of the Uri gets a fresh stream over the same bytes, so the activity may read
		// the photo more than once.
		shadowOf(todo.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri), () -> new ByteArrayInputStream(jpeg));
		todo.findViewById(button).performClick();
		// This only finds the intent if the button used startActivityForResult, and the action
		// check tells gallery and camera apart.
		Intent asked = shadowOf(todo).getNextStartedActivityForResult().intent;
		assertEquals(action, asked.getAction());
		shadowOf(todo).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	static Intent send(Activity todo, String text) throws Exception {
		((EditText) todo.findViewById(R.id.edit_comment)).setText(text);
		// The clearing is needed so that the wait below stops at the share intent and not at a
		// stale picker intent.
		shadowOf(todo).clearNextStartedActivities(); // the photo pickers' intents
		find(todo.getWindow().getDecorView(), "Отправить").performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled, because a lambda
		// cannot assign a local variable.
		TestSupport.waitFor(() -> (next[0] = shadowOf(todo).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Searches depth-first for the first TextView, buttons included, whose text equals the given
	 * string, compared as a CharSequence so styled text matches too; null if none.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Posts a form to the server; its answer, one line an item. */
	static List<String> post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// A non-200 answer is read from the error stream, so the server's message comes back as
		// lines instead of getInputStream throwing.
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
			// The \A delimiter makes the Scanner return the whole body as one token; an empty body
			// makes next() throw NoSuchElementException.
			return Arrays.asList(new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\n"));
		}
	}

	/** The media store's answer for a picked photo: its orientation, 0 degrees. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query gets one row holding 0, whatever the Uri; MatrixCursor.addRow throws
		 * IllegalArgumentException unless exactly one column was asked for.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] {0});
			return c;
		}
		/**
		 * Every Uri reports image/jpeg, matching the bytes registered in photo.
		 */
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}

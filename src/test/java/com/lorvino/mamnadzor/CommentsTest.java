/*
 * Robolectric tests for comments. They cover the organisation's list of comments, a single comment
 * with its photos, and voting. The list is served twice: first from the local database, then from
 * the server, whose answer is stored. Replacing the AsyncTask executor with a list lets run start
 * each queued task by hand and then idle the main looper, so each stage can be checked on its own.
 * likes reads a comment's agree count straight from the server to check votes. card, comments and
 * open move from the organisation card to the comments list and then to a comment.
 */
package com.lorvino.mamnadzor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Test
	public void theCommentsListShowsStoredCommentsFirstThenTheServersAndStoresThem() throws Exception {
		TestSupport.categoriesLoaded();
		List<String> server = TodoActivityTest.post("http://android.appserver.example/comment_list.php", "v=4&id=101");
		List<Runnable> tasks = new ArrayList<>();
		// Queued tasks stay in the list until run takes them in order: first the stored list, then
		// the server's.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add); // the stored list, then the server's, one at a time
		Activity card = card(101);

		Activity list = comments(card);
		run(tasks); // nothing stored yet
		assertEquals(0, rows(list).size());
		run(tasks);
		List<String> expected = new ArrayList<>();
		for (String line : server.subList(2, server.size())) {
			String[] f = line.split(";");
			// Fields are split by ";" and the escaped \n is turned into line breaks. The row is
			// text, agree count and disagree count, plus "photo" when f[4] is not "0".
			expected.add(f[1].replace("\\n", "\n") + "\n" + f[2] + "\n" + f[3] + "\n" + (f[4].equals("0") ? "" : "photo\n"));
		}
		assertEquals(Integer.parseInt(server.get(1)), expected.size());
		assertEquals(expected, rows(list));
		DbAttachments dba = new DbAttachments(list);
		dba.openReadable();
		// The server's list stored comment 2's attachment, with its image address.
		Cursor c = dba.queryAttachments(2);
		assertTrue(c.moveToFirst());
		assertEquals("http://android.upload-service.example/images/1.jpg", c.getString(c.getColumnIndex(DbAttachments.URL)));
		c.close();
		dba.close();

		Activity again = comments(card);
		run(tasks); // the stored comments alone
		List<String> stored = rows(again);
		// The stored comments come back in reverse of the server's order, so reversing them must
		// give the server's rows.
		Collections.reverse(stored); // newest first
		assertEquals(expected, stored);
		run(tasks); // then the server's
		assertEquals(expected, rows(again));

		// Organisation 112 has no comments, so both tasks leave the empty notice shown and the
		// list hidden.
		Activity none = TestSupport.start(new Intent(TestSupport.app(), ActivityComments.class).putExtra("ID", 112));
		run(tasks);
		run(tasks);
		assertEquals(View.VISIBLE, none.findViewById(R.id.text_no_comments).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.list_comment).getVisibility());
	}

	@Test
	public void aFailedServerListLeavesTheStoredCommentsShown() throws Exception {
		TestSupport.categoriesLoaded();
		Comment kept = new Comment();
		kept.id = 9001;
		// The server has no such organisation and answers with an error, which must leave the
		// stored comment on screen.
		kept.org.id = 999; // the server knows no such organisation and answers "error"
		kept.text = "Сохранённый отзыв";
		DbComments dbc = new DbComments(TestSupport.app());
		dbc.openWritable();
		dbc.replaceComment(kept);
		dbc.close();
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Activity list = TestSupport.start(new Intent(TestSupport.app(), ActivityComments.class).putExtra("ID", 999));
		run(tasks);
		run(tasks);
		// Text, agree and disagree counts of 0, and no photo mark.
		assertEquals(Arrays.asList("Сохранённый отзыв\n0\n0\n"), rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_comment).getVisibility());
	}

	@Test
	public void aCommentShowsItsPhotosAndTakesOneVote() throws Exception {
		TestSupport.categoriesLoaded();
		Activity list = comments(card(101));
		ListView lv = list.findViewById(R.id.list_comment);
		TestSupport.waitFor(() -> lv.getCount() > 0 && lv.getVisibility() == View.VISIBLE);
		int row = -1;
		// The row is found by comment id, because the row order comes from the server's list.
		for (int i = 0; i < lv.getCount(); i++)
			if (((Comment) lv.getItemAtPosition(i)).id == 2)
				row = i;
		int likes = likes(2);
		Intent open = open(list, row);
		assertEquals(2, open.getIntExtra("ID", 0));
		Activity comment = TestSupport.start(open);
		String shown = TestSupport.texts(comment.getWindow().getDecorView());
		// The comment screen shows the organisation's name and address, followed by the current
		// agree count.
		assertTrue(shown, shown.contains("ГБОУ «Школа № 1701»\nМосква, Никольская ул., д. 10\n" + likes + "\n"));
		assertTrue(shown, shown.contains("Во дворе школы давно не убирали, фото прилагаю.\n"));
		ImageView preview = comment.findViewById(R.id.preview_content);
		TestSupport.waitFor(() -> preview.getVisibility() == View.VISIBLE && preview.getDrawable() != null);
		// Writing the image to a parcel and reading it back is the route a saved screen takes. The
		// restored image still needs a context before it can produce a bitmap.
		Parcel saved = Parcel.obtain(); // a photo's state, as a saved screen keeps it
		((CommentActivity) comment).previewBar.images.get(0).writeToParcel(saved, 0);
		saved.setDataPosition(0);
		Image restored = Image.CREATOR.createFromParcel(saved);
		restored.setContext(comment);
		assertNotNull(restored.retrieveBitmap());

		comment.findViewById(R.id.icon_agree).performClick();
		// Voting finishes the comment screen. The vote is queued as high-priority work and counted
		// by the server.
		TestSupport.waitFor(() -> comment.isFinishing());
		assertEquals(likes + 1, likes(2));

		// The second visit starts only after the first vote has been sent.
		TestSupport.waitFor(() -> Momwatcher.getNetWorkManager().highPriority.getCount() == 0);
		Activity second = TestSupport.start(open(list, row));
		second.findViewById(R.id.icon_disagree).performClick();
		assertTrue(second.isFinishing());
		// The second vote finishes the screen but queues nothing, so a comment takes one vote.
		assertEquals(0, Momwatcher.getNetWorkManager().highPriority.getCount()); // nothing queued
	}

	@Test
	public void aVoteQueuedWhileAnotherIsBeingSentIsSentToo() throws Exception {
		TestSupport.categoriesLoaded();
		int likes = likes(3);
		CountDownLatch sending = new CountDownLatch(1), queued = new CountDownLatch(1), done = new CountDownLatch(2);
		// Two identical votes for comment 3. The second is queued while the first's success
		// listener is still running.
		VoteWork first = new VoteWork(3, 1), second = new VoteWork(3, 1);
		first.setListener(listener(() -> {
			sending.countDown();
			queued.await();
			done.countDown();
		}));
		second.setListener(listener(done::countDown));
		Momwatcher.getNetWorkManager().queueWork(first, NetWorkManager.Priority.HIGH);
		// The first vote has reached its listener. The second is queued before that listener is
		// released.
		sending.await();
		Momwatcher.getNetWorkManager().queueWork(second, NetWorkManager.Priority.HIGH);
		queued.countDown();
		// Both listeners must run within 20 s, and the server must have counted both votes.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals(likes + 2, likes(3));
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Adapts a Step to a listener that reacts only to success. A Step's checked exception is
	 * rethrown unchecked so that it still surfaces.
	 */
	static NetWork.NetWorkListener listener(Step onSuccess) {
		return new NetWork.NetWorkListener() {
			public void onFailure(NetWork work) {}
			public void onNetworkFailure(NetWork work) {}
			public void onSuccess(NetWork work) {
				try {
					onSuccess.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	static Activity card(int id) throws Exception {
		OrgViewActivity card = (OrgViewActivity) TestSupport.start(
				new Intent(TestSupport.app(), OrgViewActivity.class).putExtra("ID", id));
		// The card is ready once its "Отзывы" entry is in the view tree.
		TestSupport.waitFor(() -> TodoActivityTest.find(card.getWindow().getDecorView(), "Отзывы") != null);
		return card;
	}

	static Activity comments(Activity card) throws Exception {
		TodoActivityTest.find(card.getWindow().getDecorView(), "Отзывы").performClick();
		return TestSupport.start(shadowOf(card).getNextStartedActivity());
	}

	static Intent open(Activity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.list_comment)).performItemClick(row);
		return shadowOf(list).getNextStartedActivity();
	}

	static void run(List<Runnable> tasks) {
		// Runs the oldest queued task on this thread and then the main looper, where its result is
		// handled. It throws if no task is queued.
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the list shows: text, agree and disagree counts, "photo" for the photo mark. */
	static List<String> rows(Activity list) {
		ListView lv = list.findViewById(R.id.list_comment);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// "photo\n" is appended only while the photo mark is visible, matching the format
			// built from the server's lines.
			rows.add(TestSupport.texts(row) + (row.findViewById(R.id.photo).getVisibility() == View.VISIBLE ? "photo\n" : ""));
		}
		return rows;
	}

	static int likes(int comment) throws Exception {
		// Comment 3 belongs to organisation 103 and the others to 101. Field 2 of the comment's
		// line is its agree count.
		for (String line : TodoActivityTest.post("http://android.appserver.example/comment_list.php", "v=4&id=" + (comment == 3 ? 103 : 101)))
			if (line.startsWith(comment + ";"))
				return Integer.parseInt(line.split(";")[2]);
		throw new AssertionError("no comment " + comment);
	}
}

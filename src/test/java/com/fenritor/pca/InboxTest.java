package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import com.fenritor.pca.datamodel.PCListAdapter;
import com.fenritor.pca.view.MessageThreadView;
import com.fenritor.pca.view.MessageThreadsListView;
import com.fenritor.pca.view.controls.TabNavigator;

/** Inbox: a peer's mail announced, listed blocked until read_inbox is paid, read (marked read), answered and deleted. */
// text is measured and wrapped as on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

	/** the peer's own view of its inbox: text -> seen */
	private static JSONObject mails(Peer p) {
		try {
			JSONObject data = p.call("getMyInbox").getJSONObject("data").getJSONObject("data"), out = new JSONObject();
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				JSONObject m = data.getJSONObject(it.next());
				out.put(m.getString("text"), m.getBoolean("seen"));
			}
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** "You have 1 new message" or, once the sender's profile is in, "New message from Bob" */
	private static String alert() {
		return texts(activity.findViewById(R.id.content_container)).toLowerCase();
	}

	private static String screen() {
		return texts(activity.findViewById(R.id.content));
	}

	/** the mail text of a row, laid out whole: no line of it is cut off */
	private static TextView whole(View row) {
		TextView text = row.findViewById(R.id.motto);
		for (int i = 0; i < text.getLayout().getLineCount(); i++)
			assertEquals(0, text.getLayout().getEllipsisCount(i));
		return text;
	}

	@Test
	public void mailFromAPeerIsReadPaidForAnsweredAndDeleted() throws Exception {
		AppHost.start();
		Peer.signUp(AppHost.server, "me@example.org", "secret1", "Meg", "female");
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male");
		String me = AppHost.server.byEmail("me@example.org").accId;
		bob.call("sendInboxMessage", "accId", me, "text", "Hello Meg");
		AppHost.logIn("me@example.org", "secret1");

		// the new mail is announced; the alert is closed and the inbox opened from the scene finder
		waitFor(30000, () -> alert().contains("new message"));
		AppHost.shown(R.id.btn_cancel).performClick();
		waitFor(30000, () -> !alert().contains("new message"));

		// the list shows the thread, but read_inbox is unpaid: the subject reads blocked
		activity.findViewById(R.id.btn_inbox).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof MessageThreadsListView && screen().contains("Message blocked"));
		assertFalse(screen().contains("Hello Meg"));
		ListView threads = activity.findViewById(R.id.ulist);
		whole(threads.getChildAt(0));
		threads.getChildAt(0).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof MessageThreadView && screen().contains("Message blocked"));
		ListView thread = activity.findViewById(R.id.listMessages);
		assertTrue(thread.getChildAt(0).findViewById(R.id.img_msg_status).isShown());
		assertFalse(mails(bob).getBoolean("Hello Meg"));

		// tapping the blocked mail offers read_inbox for powerplays; paying shows and marks it read
		thread.getChildAt(0).performClick();
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null);
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> screen().contains("Hello Meg"));
		assertTrue(AppHost.server.byEmail("me@example.org").features.contains("read_inbox"));
		waitFor(30000, () -> mails(bob).optBoolean("Hello Meg"));

		// an empty reply is refused, a reply is sent and listed, one to a user who blocked me is refused
		activity.findViewById(R.id.chat_sendbutton).performClick();
		assertEquals("Please write a message.", ShadowToast.getTextOfLatestToast());
		String reply = "Hi Bob, the ferry leaves at nine, so I will wait for you at the harbour gate.";
		((EditText) activity.findViewById(R.id.chat_text)).setText(reply);
		activity.findViewById(R.id.chat_sendbutton).performClick();
		waitFor(30000, () -> screen().contains(reply));
		assertTrue(mails(bob).has(reply));
		assertTrue(whole(thread.getChildAt(1)).getLineCount() > 1);
		bob.call("addToMyBlackList", "accId", me);
		((EditText) activity.findViewById(R.id.chat_text)).setText("Still there?");
		activity.findViewById(R.id.chat_sendbutton).performClick();
		waitFor(30000, () -> "You can not send messages to this user.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mails(bob).has("Still there?"));

		// the menu's delete closes the thread and removes it from my inbox only
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.m_delete_thread));
		waitFor(30000, () -> TabNavigator.currentView() instanceof MessageThreadsListView && screen().contains("Your inbox is empty."));
		Peer meElsewhere = new Peer(AppHost.server);
		meElsewhere.call("login", "email", "me@example.org", "password", "secret1");
		assertEquals(0, mails(meElsewhere).length());
		assertTrue(mails(bob).has("Hello Meg"));

		// rows drawn into a LinearLayout with no filler show each item's text, also when rebound
		PCListAdapter<String> rows = new PCListAdapter<String>();
		LinearLayout box = new LinearLayout(activity);
		rows.registerContext(box, R.layout.li_inbox, R.id.title);
		rows.fillOrderAdapter(new String[] { "first", "second" });
		rows.update();
		assertEquals("first", ((TextView) box.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("second", ((TextView) box.getChildAt(1).findViewById(R.id.title)).getText().toString());
	}
}

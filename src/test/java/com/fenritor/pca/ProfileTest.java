/*
 * Finds another user through the search screen and acts on his profile. Several Peer accounts are
 * set up with mottos, friends and countries, and Bonnie's sessions are dropped so she is offline.
 * Ann searches by gender and country, then by age (which finds nothing), then by nick. She opens
 * Bob's profile, and the visit reaches his log. She rates him, views his friends, befriends and
 * unfriends him, and reports him. Finally she blacklists him and removes him from the blacklist.
 * After each UI step the test checks the server's Account, Misc or Peer answers.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenritor.pca.datamodel.multicall.parser.MulticallProfileInfoParser;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.view.AbuseView;
import com.fenritor.pca.view.BlackListView;
import com.fenritor.pca.view.FriendsOfUserView;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.SearchResultsView;
import com.fenritor.pca.view.SearchView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import chatserver.Account;
import chatserver.Misc;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static String screen() {
		return texts(TabNavigator.currentView());
	}

	/** what the peer's call answers, as text */
	private static String ask(Peer p, String cmd, Object... params) {
		try {
			return p.call(cmd, params).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares each item's toString with the wanted label and selects every match, so the last
	 * matching position wins.
	 */
	private static void select(int spinner, String item) {
		Spinner s = (Spinner) AppHost.shown(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i).toString()))
				s.setSelection(i);
	}

	/** the chat button's image in the row of the list that shows the nick */
	private static Drawable imButton(ListView list, String nick) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(nick))
				return ((ImageView) row.findViewById(R.id.img_im)).getDrawable();
		}
		return null;
	}

	@Test
	public void anotherUserIsFoundAndHisProfileRatedBefriendedReportedAndBlocked() throws Exception {
		AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male");
		Peer carol = Peer.signUp(AppHost.server, "carol@example.org", "secret3", "Carol", "female");
		// Bob's motto is later expected on his profile, and Carol becomes his friend for the
		// friends screen.
		bob.call("myProfileEdit", "prop", "motto", "value", "Sailing is life");
		bob.call("addToMyFriendList", "accId", carol.accId);
		bob.call("myProfileEdit", "prop", "country", "value", "CA");
		carol.call("myProfileEdit", "prop", "country", "value", "CA");
		Peer.signUp(AppHost.server, "dan@example.org", "secret4", "Dan", "male").call("myProfileEdit", "prop", "country", "value", "US");
		// Bonnie's sessions are dropped right after signup, so she counts as offline when her chat
		// button is checked.
		AppHost.server.forgetSessions(Peer.signUp(AppHost.server, "bonnie@example.org", "secret5", "Bonnie", "female").accId);
		Account ann = AppHost.server.byEmail("ann@example.org");
		AppHost.logIn("ann@example.org", "secret1");

		// men in Canada: Bob; men in Canada aged 18-25: nothing found, back to the form
		NavigationController.openSearch(activity);
		AppHost.pump();
		// With this choice and Canada, the results must hold Bob but not Carol, who is female, or
		// Dan, who is in the US.
		AppHost.shown(R.id.cenger_label).performClick();
		select(R.id.search_location, "Canada");
		AppHost.shown(R.id.search_go_button).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof SearchResultsView && screen().contains("Bob"));
		assertFalse(screen().contains("Carol") || screen().contains("Dan"));
		activity.findViewById(R.id.btn_option).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof SearchView);
		// The label uses an en dash. Bob's fixed signup birthday puts him outside this range, so
		// the search finds nothing and the alert appears.
		select(R.id.age_spinner, "18\u201325");
		AppHost.shown(R.id.search_go_button).performClick();
		waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Nothing found.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof SearchView);

		// found by nick, Bob's profile shows his motto and age; the visit reaches his log
		((EditText) AppHost.shown(R.id.search_username)).setText("bo");
		AppHost.shown(R.id.search_by_username_button).performClick();
		// "bo" matches both Bob and Bonnie.
		waitFor(30000, () -> screen().contains("Bob") && screen().contains("Bonnie"));
		// once their profiles are in, Bonnie's chat button is the grey one, as she is offline; Bob's is not
		ListView found = TabNavigator.currentView().findViewById(R.id.ulist);
		waitFor(30000, () -> imButton(found, "Bob") != null && imButton(found, "Bonnie") != null);
		assertEquals(R.drawable.userlist_im_button, shadowOf(imButton(found, "Bob")).getCreatedFromResId());
		assertEquals(R.drawable.userlist_im_button_grey, shadowOf(imButton(found, "Bonnie")).getCreatedFromResId());
		AppHost.tapItem(TabNavigator.currentView().findViewById(R.id.ulist), "Bob");
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView && screen().contains("Sailing is life"));
		ProfileView profile = (ProfileView) TabNavigator.currentView();
		assertTrue(screen().contains("years"));
		// Polls Bob's visits log until Ann's account id shows up in it.
		waitFor(30000, () -> ask(bob, "getMyProfileVisitsLog").contains(ann.accId));

		// rated "Very good": the vote reaches Bob's raters and the profile shows it instead of "Rate"
		// (the vote's refresh of Bob is dropped while another load of him is pending, so that one ends first)
		waitFor(30000, () -> !DataParser.jsonRequests.contains(MulticallProfileInfoParser.class.getName() + bob.accId));
		profile.findViewById(R.id.btn_rate).performClick();
		// Item 7 is stored as vote 8, as the check below shows, so the dialog's positions are one
		// below the vote values.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		waitFor(30000, () -> screen().contains("Very good"));
		// Read from Bob's side, so the vote is checked on the server and not only on Ann's screen.
		JSONArray votes = bob.call("getMyProfileVotedBy").getJSONObject("data").getJSONArray("data");
		assertEquals(ann.accId, votes.getJSONObject(0).getString("accId"));
		assertEquals(8, votes.getJSONObject(0).getInt("vote"));

		// his friends
		profile.findViewById(R.id.btn_hotlist).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof FriendsOfUserView && screen().contains("Carol"));
		assertTrue(texts(activity.findViewById(R.id.header)).contains("Friends of Bob"));
		activity.findViewById(R.id.btn_back).performClick();
		waitFor(30000, () -> TabNavigator.currentView() == profile);

		// befriended and unfriended
		profile.findViewById(R.id.btn_add_hot).performClick();
		// The same button toggles between "Add friend" and "Remove friend", and the server's
		// friends list follows it.
		waitFor(30000, () -> screen().contains("Remove friend"));
		assertTrue(ann.friends.contains(AppHost.server.account(bob.accId)));
		profile.findViewById(R.id.btn_add_hot).performClick();
		waitFor(30000, () -> screen().contains("Add friend"));
		assertTrue(ann.friends.isEmpty());

		// reported: the report with the comment reaches the server and the app goes back to the profile
		profile.findViewById(R.id.abuse).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof AbuseView);
		assertEquals("Bob", ((EditText) AppHost.shown(R.id.nickname)).getText().toString());
		((EditText) AppHost.shown(R.id.comment)).setText("He sends spam");
		AppHost.shown(R.id.send).performClick();
		// Waits for the report to reach the server and for the app to return to the same profile
		// instance.
		waitFor(30000, () -> !Misc.of(AppHost.server).feedback.isEmpty() && TabNavigator.currentView() == profile);
		JSONObject report = Misc.of(AppHost.server).feedback.get(0);
		assertEquals(ann.accId, report.getString("accId"));
		// The report's message carries Bob's nick and id as well as Ann's comment.
		assertTrue(report.getString("message").contains("Nick: Bob, id: " + bob.accId));
		assertTrue(report.getString("message").contains("He sends spam"));

		// blocked from the header, then unblocked on the blacklist screen
		activity.findViewById(R.id.btn_option).performClick();
		// The header's option button asks for confirmation first, and accepting it blacklists Bob.
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null);
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> "Bob was added to your blacklist.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ann.blacklist.contains(AppHost.server.account(bob.accId)));
		// The app leaves the profile after blocking, so the test waits for that before going home.
		waitFor(30000, () -> TabNavigator.currentView() != profile);
		// A long click on back goes to the scene finder, as the wait after it shows.
		activity.findViewById(R.id.btn_back).performLongClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof SceneFinderView);
		activity.findViewById(R.id.btn_black).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof BlackListView && screen().contains("Bob"));
		// The action image in Bob's row removes him, and the screen then reports an empty
		// blacklist.
		AppHost.shown(R.id.img_action).performClick();
		waitFor(30000, () -> screen().contains("Your blacklist is empty."));
		assertTrue(ann.blacklist.isEmpty());
	}
}

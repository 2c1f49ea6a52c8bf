/*
 * Drives the logged-in user's own profile screens against the in-process chat server, using Peer
 * accounts for the other side. Bob's vote on Ann is placed before she logs in. She then opens her
 * profile, pays to see who rated her, edits her nick and motto, picks a country and changes her
 * gender in the preference editor. Each step clicks in the UI and then polls with waitFor until
 * the screen, the server's Account fields or ChatData reflect the change. The steps depend on the
 * state the previous ones leave, so their order matters.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.texts;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.MyProfileEditor;
import com.fenritor.pca.view.ProfileEditor;
import com.fenritor.pca.view.ProfileView;
import com.fenritor.pca.view.RatedMeListView;
import com.fenritor.pca.view.controls.TabNavigator;

import chatserver.Account;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/**
	 * Text of whatever view TabNavigator shows now; the waits poll it because views fill in after
	 * the server answers.
	 */
	private static String screen() {
		return texts(TabNavigator.currentView());
	}

	@Test
	public void myProfileShowsItsRatersAndTakesANewNickMottoAndCountry() throws Exception {
		AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		Peer bob = Peer.signUp(AppHost.server, "bob@example.org", "secret2", "Bob", "male");
		Account ann = AppHost.server.byEmail("ann@example.org");
		// The vote has to exist before Ann logs in, since the later "Great" and "Vote: 9 at"
		// checks read it from her profile and raters list.
		bob.call("profileVote", "accId", ann.accId, "rating", 9);
		AppHost.logIn("ann@example.org", "secret1");

		// my profile shows my rating; its raters list is paid for with the welcome powerplays
		activity.findViewById(R.id.btn_profile).performClick();
		// Waits for the rating text as well as the view type, because the ProfileView is shown
		// before its data has loaded.
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileView && screen().contains("Great"));
		ProfileView profile = (ProfileView) TabNavigator.currentView();
		assertTrue(texts(activity.findViewById(R.id.header)).contains("Ann"));
		// The rate-me button has no listener until the profile data has arrived, so a click made
		// earlier would do nothing.
		waitFor(30000, () -> profile.findViewById(R.id.btn_rate_me).hasOnClickListeners());
		profile.findViewById(R.id.btn_rate_me).performClick();
		waitFor(30000, () -> AppHost.shown(R.id.btn_accept) != null);
		AppHost.shown(R.id.btn_accept).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof RatedMeListView && screen().contains("Bob") && screen().contains("Vote: 9 at"));
		// Checks the balance the server holds after the raters feature was bought, together with
		// the feature flag on the account.
		assertEquals(20, ann.powerplays);
		assertTrue(ann.features.contains("view_who_rated_me"));
		activity.findViewById(R.id.btn_back).performClick();
		// Back must return to the very same ProfileView instance, not a new one.
		waitFor(30000, () -> TabNavigator.currentView() == profile);

		// the editor refuses a nick in use, then saves a new nick and motto and goes back
		activity.findViewById(R.id.btn_option).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileEditor);
		((EditText) AppHost.shown(R.id.myNickname)).setText("Bob");
		AppHost.shown(R.id.btn_save).performClick();
		waitFor(30000, () -> "This nickname is already used.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ann", ann.nick);
		((EditText) AppHost.shown(R.id.myNickname)).setText("Annie");
		((EditText) AppHost.shown(R.id.myMotto)).setText("Hello there");
		AppHost.shown(R.id.btn_save).performClick();
		// A successful save returns to the same profile instance, and the new motto shows there
		// before the header catches up.
		waitFor(30000, () -> TabNavigator.currentView() == profile && screen().contains("Hello there"));
		assertEquals("Nick has been saved successfully.", ShadowToast.getTextOfLatestToast());
		waitFor(30000, () -> texts(activity.findViewById(R.id.header)).contains("Annie"));
		assertEquals("Annie", ann.nick);
		assertEquals("Hello there", ann.motto);

		// a country picked in the editor reaches the server; back on my profile its flag shows
		activity.findViewById(R.id.btn_option).performClick();
		waitFor(30000, () -> TabNavigator.currentView() instanceof ProfileEditor);
		Spinner country = (Spinner) AppHost.shown(R.id.myCountry);
		// Selecting the item is the whole action: no save is clicked, and the test waits for the
		// server account to hold "CA".
		for (int i = 0; i < country.getCount(); i++)
			if ("Canada".equals(country.getItemAtPosition(i)))
				country.setSelection(i);
		waitFor(30000, () -> "CA".equals(ann.country));
		activity.findViewById(R.id.btn_back).performClick();
		ImageView flag = profile.findViewById(R.id.img_flag);
		// The flag is compared as a ColorDrawable against the colour that the flag_ca resource
		// resolves to here, so it only matches once the profile has reloaded the new country.
		waitFor(30000, () -> TabNavigator.currentView() == profile && flag.getDrawable() instanceof ColorDrawable
				&& ((ColorDrawable) flag.getDrawable()).getColor() == activity.getResources().getColor(R.drawable.flag_ca));

		// the preference editor offers my gender checked and keeps the raw value I pick
		TabNavigator.openView(new MyProfileEditor(activity));
		// The editor's first child is the ListView of preference rows; each row is built through
		// the adapter and clicked if its text mentions "Gender".
		ListView rows = (ListView) ((ViewGroup) TabNavigator.currentView()).getChildAt(0);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (texts(row).contains("Gender"))
				row.performClick();
		}
		AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ann signed up as "female" and the dialog opens with position 1 checked; clicking
		// position 0 then yields "male", as the final wait shows.
		assertEquals(1, genders.getListView().getCheckedItemPosition());
		shadowOf(genders).clickOnItem(0);
		activity.findViewById(R.id.btn_back).performClick();
		// This checks the local profile in ChatData, not the server account.
		waitFor(30000, () -> "male".equals(ChatData.getInstance().getMyProfile().getSex()));
	}
}

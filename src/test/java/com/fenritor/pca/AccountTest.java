/*
 * Drives the app's sign-up form against the chat server replacement. A first attempt with an email
 * already registered on the server must end in a refusal toast with the app still logged out. A
 * retry with a new email logs in, and the server's stored account is checked. The login screen's
 * restore link must then send exactly one mail for that account. AppHost.start() must run first,
 * and each click that opens a screen is followed by a pump or a waitFor before its views are
 * looked up.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.controls.NavigationController;

import chatserver.Account;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Looks up the field through AppHost.activity, so it works only after AppHost.start(); it sets
	 * the text directly instead of typing keys.
	 */
	private static void type(int id, String text) {
		((EditText) AppHost.activity.findViewById(id)).setText(text);
	}

	@Test
	public void signUpOnceWithATakenEmailThenRestoreThePassword() throws Exception {
		MainActivity activity = AppHost.start();
		// Registering this email straight on the server beforehand is what makes the form's first
		// attempt fail.
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");

		// a first start offers sign-up in the scene finder's header
		activity.findViewById(R.id.btn_option).performClick();
		// Pumping runs the click's work so the sign-up fields exist before they are looked up.
		AppHost.pump();
		type(R.id.signup_email, "ann@example.org");
		type(R.id.signup_password, "secret1");
		type(R.id.signup_confirm_password, "secret1");
		type(R.id.signup_username, "Zoe");
		activity.findViewById(R.id.signup_age_box).performClick();
		// The tap on the age box is taken to open a date picker, so the latest dialog is cast to
		// one.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May; that is why the stored birthday is expected
		// as 1995-05-17.
		picker.updateDate(1995, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.pump();
		activity.findViewById(R.id.signup_button).performClick();
		AppHost.waitFor(30000, () -> "A user with this email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ChatData.getInstance().isLoggedIn());

		// Only the email is retyped; the password, nick and birthday keep their values from the
		// refused attempt.
		type(R.id.signup_email, "zoe@example.org");
		activity.findViewById(R.id.signup_button).performClick();
		AppHost.waitFor(30000, () -> ChatData.getInstance().isLoggedIn());
		assertEquals("Zoe", ChatData.getInstance().getMyProfile().getNick());
		Account zoe = AppHost.server.byEmail("zoe@example.org");
		// The form set no gender, yet the account must hold "male".
		assertEquals("male", zoe.gender);
		// The server keeps the birthday as epoch seconds; it is turned into a date in the system
		// zone to match the picked day.
		assertEquals(LocalDate.of(1995, 5, 17), LocalDate.ofInstant(Instant.ofEpochSecond(zoe.birthday), ZoneId.systemDefault()));

		// the login screen's "forgotten password" link sends the restore mail
		NavigationController.openLoginView(activity);
		AppHost.pump();
		activity.findViewById(R.id.forgotten_password_block).performClick();
		AppHost.pump();
		type(R.id.forgotten_password_email, "zoe@example.org");
		activity.findViewById(R.id.forgotten_password_retrieve_button).performClick();
		AppHost.waitFor(30000, () -> "Email has been sent".equals(ShadowToast.getTextOfLatestToast()));
		// The sign-up steps sent no mail, so the one mail must be the restore request, and it must
		// name the new account.
		assertEquals(1, AppHost.server.mails.size());
		assertEquals(zoe.accId, AppHost.server.mails.get(0).getString("accId"));
		// The email field being gone shows that the restore screen closed after sending.
		assertNull(activity.findViewById(R.id.forgotten_password_email));
	}
}

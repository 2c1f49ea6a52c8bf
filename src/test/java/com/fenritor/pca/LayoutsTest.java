/*
 * Seeds two accounts with photos, a room 1 message and an inbox mail for Ann, then starts the app.
 * A screenshot check confirms the rooms title is really drawn. As Ann, it walks a table of rows,
 * each pairing a view or dialog class with a Step that should bring it up and an optional text
 * that must appear. Each help item layout, each notification dialog constructed directly, and two
 * dialogs read through ShadowDialog follow. Rows run in order and share screen state: some steps
 * tap a control of the screen the previous row opened, and null rows return home to start a new
 * group.
 */
package com.fenritor.pca;

import static com.fenritor.pca.AppHost.activity;
import static com.fenritor.pca.AppHost.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenritor.pca.billing.inapp.PowerchatInappDialog;
import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.EventsDialogData;
import com.fenritor.pca.view.*;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.notification.*;

/** Every layout the code inflates opens through the class that inflates it, from its place in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest {
	/**
	 * A step that may throw checked exceptions, so table rows and method references like d::show
	 * fit one type.
	 */
	interface Step {
		void run() throws Exception;
	}

	/**
	 * Context returned by AppHost.start, kept static so the table lambdas and dialog constructors
	 * can use it.
	 */
	static Context a;

	/**
	 * Looks at every child of the content container, where overlays and dialogs sit, and then at
	 * the navigator's current view, so a dialog over a screen counts as much as the screen itself.
	 */
	private static boolean onScreen(Class<?> c) {
		ViewGroup overlays = activity.findViewById(R.id.content_container);
		for (int i = 0; i < overlays.getChildCount(); i++)
			if (c.isInstance(overlays.getChildAt(i)))
				return true;
		return c.isInstance(TabNavigator.currentView());
	}

	/** Runs the step and waits until a c is on screen (showing the text, if given). */
	private static void opens(Class<?> c, Step step, String text) throws Exception {
		step.run();
		// The text is searched in the whole content container, not only inside the instance of c.
		waitFor(30000, () -> onScreen(c) && (text == null || AppHost.texts(activity.findViewById(R.id.content_container)).contains(text)));
	}

	private static void home() {
		TabNavigator.backToHome(false);
		AppHost.pump();
	}

	@Test
	public void everyScreenAndDialogOpens() throws Exception {
		Peer bob = Peer.signUp(AppHost.server(), "bob@example.org", "secret2", "Bob", "male");
		Peer ann = Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		bob.upload(Peer.jpeg(0x3366cc));
		ann.upload(Peer.jpeg(0xcc6633));
		bob.call("roomEnter", "roomId", 1);
		bob.call("roomWritePublic", "roomId", 1, "msgText", "hello :)");
		bob.call("sendInboxMessage", "accId", ann.accId, "text", "hi Ann");
		a = AppHost.start();

		// Waits for the room list to be filled before the screenshot, so the title is compared
		// against a loaded home screen.
		waitFor(30000, () -> AppHost.texts(activity.findViewById(R.id.content)).contains("LOBBY"));
		File png = new File("target/layouts-scenefinder.png");
		// Removed first so the image read back can only be the one this run writes.
		png.delete();
		AppHost.screenshot(activity.getWindow().getDecorView(), png);
		BufferedImage shot = ImageIO.read(png);
		int[] at = new int[2];
		android.view.View title = activity.findViewById(R.id.scene_room_title);
		title.getLocationInWindow(at);
		// lo and hi start at opposite ends of the 0..255 gray range, so the first pixel sets both.
		int lo = 255, hi = 0;
		for (int x = at[0]; x < at[0] + title.getWidth(); x++)
			for (int y = at[1]; y < at[1] + title.getHeight(); y++) {
				// Gray is the mean of the red, green and blue bytes. For example, pure red
				// 0xff0000 gives (255+0+0)/3 = 85.
				int p = shot.getRGB(x, y), v = ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255)) / 3;
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		// A flat fill gives hi - lo = 0. Light text on a dark background gives a wide range, for
		// example 30..240, which passes the threshold of 50.
		assertTrue("no text drawn in the rooms title: " + lo + ".." + hi, hi - lo > 50);

		// Logged in as Ann so member-only screens open; the mail Bob sent her feeds the inbox
		// rows.
		AppHost.logIn("ann@example.org", "secret1");
		String bobId = bob.accId;
		// ProfileEditor, DialogEditPhotoView, MediaView and DialogAcceptPayment each act on the
		// screen left by the row above them. The payment dialog comes from tapping the first
		// message of the thread opened just before, so these rows must stay in this order.
		Object[][] table = {
				{ LoginView.class, (Step) () -> NavigationController.openLoginView(a) },
				{ SignupView.class, (Step) () -> NavigationController.openSignupView(a) },
				{ ForgottenPasswordView.class, (Step) () -> NavigationController.openForgottenPasswordView(a) },
				{ UpdateAccountView.class, (Step) () -> NavigationController.openUpdateAccountView(a) },
				{ null },
				{ RoomGridView.class, (Step) () -> activity.findViewById(R.id.scene_room_title).performClick() },
				{ ChatView.class, (Step) () -> NavigationController.enterRoom(a, 1), "hello" },
				{ RoomChattersView.class, (Step) () -> NavigationController.openChattersView(a, 1), "Bob" },
				{ null },
				{ CreateRoomView.class, (Step) () -> NavigationController.createRoom(a) },
				{ null },
				{ ProfileView.class, (Step) () -> NavigationController.openProfile(a, bobId) },
				{ AbuseView.class, (Step) () -> NavigationController.openAbuse(a, bobId) },
				{ null },
				{ ProfileView.class, (Step) () -> NavigationController.openMyProfileView(a) },
				{ ProfileEditor.class, (Step) () -> activity.findViewById(R.id.btn_option).performClick() },
				{ null },
				{ MediaGridView.class, (Step) () -> NavigationController.openMyMedia(a) },
				{ MediaView.class, (Step) () -> AppHost.tapItem(activity.findViewById(R.id.gridview), "") },
				{ DialogEditPhotoView.class, (Step) () -> activity.findViewById(R.id.btn_option).performClick() },
				{ null },
				{ PhotoEditor.class, (Step) () -> TabNavigator.openView(new PhotoEditor(a, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))) },
				{ null },
				{ MessageThreadsListView.class, (Step) () -> NavigationController.openInboxListView(a), "Message blocked" },
				{ MessageThreadView.class, (Step) () -> NavigationController.openMailThread(a, bobId) },
				{ DialogAcceptPayment.class, (Step) () -> ((ViewGroup) TabNavigator.currentView().findViewById(R.id.listMessages)).getChildAt(0).performClick() },
				{ null },
				{ OptionsView.class, (Step) () -> NavigationController.openOptionsView(a) },
				{ SearchView.class, (Step) () -> NavigationController.openSearch(a) },
				{ TopChattersView.class, (Step) () -> NavigationController.openTopChatters(a), "Bob" },
				{ FriendListView.class, (Step) () -> NavigationController.openFriendListView(a) },
				{ BlackListView.class, (Step) () -> NavigationController.openBlackListView(a) },
				{ null },
				{ DialogPowerplayShop.class, (Step) () -> activity.findViewById(R.id.btn_pp).performClick() },
				{ DialogCoinsShop.class, (Step) () -> activity.findViewById(R.id.btn_coins_shop).performClick() },
				{ null },
				{ HelpView.class, (Step) () -> activity.findViewById(R.id.btn_help).performClick() },
				{ HelpContentView.class, (Step) () -> NavigationController.openHelpContextView(a) },
		};
		for (Object[] row : table) {
			if (row[0] == null)
				home();
			else
				opens((Class<?>) row[0], (Step) row[1], row.length > 2 ? (String) row[2] : null);
		}
		// Each help item layout is opened in turn with no return home in between.
		for (int layout : new int[] { R.layout.h_chatfaq, R.layout.h_chattips, R.layout.h_abjum, R.layout.h_terms, R.layout.h_immod, R.layout.h_supnum, R.layout.h_powerplays })
			opens(HelpItemView.class, () -> NavigationController.openHelpItemView(a, layout), null);
		home();

		EventsDialogData event = new EventsDialogData();
		event.setTitle("Note");
		event.setMsg("Maintenance tonight");
		// Every dialog is built directly with sample arguments and opened through its own show();
		// LeftDialogNotification and DialogPPShow take their numbers as given.
		NotificationView[] dialogs = { new BanNotification(a), new DialogAskAddToBlacklistPhoto(a, ChatData.getInstance().getProfileById(bobId)),
				new DialogAskDeletePhoto(a, "1"), new DialogAskDeleteThread(a, bobId), new DialogNewSignup(a, R.string.signup_powerplay_free),
				new DialogPPShow(a, 0), new DialogRequestExpiredNotification(a), new EventsDialogCloseNotification(a, event),
				new EventsDialogInfoNotification(a, event), new EventsDialogUpdateNotification(a, event), new GCMNotification(a, "news"),
				new InboxNotification(a, "hi Ann", bobId), new LeaveDialogNotification(a, "Leave?", false), new LeftDialogNotification(a, "Bob", 1000001),
				new NENotification(a), new NonLoginNotification(a), new OutgoingDialogNotification(a, bobId), new RateNotification(a),
				new RejectedDialogNotification(a, bobId), new RequestDialogNotification(a, bobId), new TopupOkNotification(a),
				new UnknownProtocolNotification(a), new UsePowerplaysNotification(a), new WrongSessionNotification(a), new WrongVersionNotification(a),
				new DialogAddPhotoView(a) };
		for (NotificationView d : dialogs)
			opens(d.getClass(), d::show, null);

		// Only the presence of the message view is checked for the in-app dialog.
		PowerchatInappDialog.createDialog(2).show();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.message));
		// Asking the activity to close must show the quit dialog, identified by its checkbox.
		MainActivity.getInstance().onCloseDialog();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.quit_checkbox));
	}
}

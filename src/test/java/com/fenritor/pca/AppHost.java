package com.fenritor.pca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.android.vending.billing.StandInBillingService;

import chatserver.ChatServer;

/**
 * The host's part, for tests and the start command: the chat server replacement on 127.0.0.1,
 * MainActivity under Robolectric, the services the app starts (Robolectric starts none by itself)
 * and the main looper kept running.
 */
public class AppHost {
	public static ChatServer server;
	public static MainActivity activity;

	/** Starts the server and the app, and waits until the splash is gone. */
	public static MainActivity start() throws Exception {
		server();
		// the store's billing service, which the app binds to, is the stand-in
		Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(store,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()),
				Robolectric.buildService(StandInBillingService.class).create().get().onBind(store));
		// like the system, start each service the app asks for on the main thread, even while the
		// main looper is busy (the splash's digits roll until the online count arrives)
		Handler main = new Handler(Looper.getMainLooper());
		Application app = RuntimeEnvironment.getApplication();
		Thread watcher = new Thread(() -> {
			while (true) {
				if (shadowOf(app).peekNextStartedService() != null) {
					main.post(AppHost::startServices);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the system shows a resumed activity's window; Robolectric leaves it hidden, so no view would
		// ever see its window visible (onWindowVisibilityChanged)
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		waitFor(60000, () -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
		return activity;
	}

	/** Starts the chat server replacement once (tests may prepare it before start()). */
	public static ChatServer server() throws Exception {
		if (server == null) {
			server = new ChatServer();
			server.start(0);
			System.setProperty("pca.host", "127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Taps the item of a list, grid or strip whose view shows the text, as a finger would. */
	public static void tapItem(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no item shows " + text);
	}

	/** The view with this id that is on screen (screens and popups share ids), or null. */
	public static View shown(int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	private static ShadowActivity.IntentSenderRequest sent;

	/** Like the system: waits until the app starts a page for a result through an IntentSender (the store's buy page), runs it and hands its result to the app. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public static void runNextIntentSender() throws Exception {
		waitFor(30000, () -> shadowOf(activity).getLastIntentSenderRequest() != sent);
		sent = shadowOf(activity).getLastIntentSenderRequest();
		sent.send();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		android.app.Activity a = Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(page.getComponent().getClassName()), page).setup().get();
		shadowOf(activity).callOnActivityResult(sent.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Logs in through the app's login screen and waits until the app is logged in. */
	public static void logIn(String email, String password) throws Exception {
		activity.runOnUiThread(() -> com.fenritor.pca.view.controls.NavigationController.openLoginView(activity));
		pump();
		((android.widget.EditText) activity.findViewById(R.id.login_email)).setText(email);
		((android.widget.EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_block).performClick();
		// logged in once the login screen has closed: the app marks itself logged in while it is still parsing the reply
		waitFor(30000, () -> com.fenritor.pca.datamodel.ChatData.getInstance().isLoggedIn()
				&& !(com.fenritor.pca.view.controls.TabNavigator.currentView() instanceof com.fenritor.pca.view.LoginView));
	}

	/** Presses Back as the user does: first taps first-visit help overlays away (Back waits while a popup shows). */
	public static void back() throws Exception {
		int[] quiet = { 0 };
		waitFor(30000, () -> {
			ViewGroup popups = activity.findViewById(R.id.content_container);
			for (int i = 0; i < popups.getChildCount(); i++)
				if (popups.getChildAt(i) instanceof com.fenritor.pca.view.HelpView) {
					popups.getChildAt(i).findViewById(R.id.bg).performClick();
					quiet[0] = 0;
					return false;
				}
			return ++quiet[0] > 5;
		});
		activity.onBackPressed();
		pump();
	}

	/**
	 * Runs what is due on the main looper; started view animations end, and removed views that
	 * were sliding out are gone, as frames drawn on a device would end them.
	 */
	public static void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		if (activity != null && endAnimations(activity.getWindow().getDecorView()))
			shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean endAnimations(View v) {
		android.view.animation.Animation a = v.getAnimation();
		boolean ended = a != null && a.getStartTime() >= 0 && !a.hasEnded()
				&& !a.getTransformation(a.getStartTime() + a.computeDurationHint() + 1, new android.view.animation.Transformation());
		if (v instanceof ViewGroup)
			((ViewGroup) v).clearDisappearingChildren();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			ended |= endAnimations(((ViewGroup) v).getChildAt(i));
		return ended;
	}

	@SuppressWarnings("unchecked")
	private static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component == null) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				if (info == null) {
					System.out.println("no service for " + intent);
					continue;
				}
				component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 0);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pumps until the condition holds; fails after the given time. */
	public static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; screen shows:\n" + (activity == null ? "" : texts(activity.getWindow().getDecorView())));
			}
			Thread.sleep(50);
		}
	}

	/** The texts of the visible text views under root, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the view into a PNG file. */
	public static void screenshot(View v, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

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
		if (server == null) {
			server = new ChatServer();
			server.start(0);
			System.setProperty("pca.host", "127.0.0.1:" + server.port());
		}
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
		waitFor(60000, () -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
		return activity;
	}

	/** Logs in through the app's login screen and waits until the app is logged in. */
	public static void logIn(String email, String password) throws Exception {
		activity.runOnUiThread(() -> com.fenritor.pca.view.controls.NavigationController.openLoginView(activity));
		pump();
		((android.widget.EditText) activity.findViewById(R.id.login_email)).setText(email);
		((android.widget.EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_block).performClick();
		waitFor(30000, () -> com.fenritor.pca.datamodel.ChatData.getInstance().isLoggedIn());
	}

	/** Runs what is due on the main looper. */
	public static void pump() {
		shadowOf(Looper.getMainLooper()).idle();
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

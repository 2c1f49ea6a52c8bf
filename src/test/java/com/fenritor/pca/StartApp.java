package com.fenritor.pca;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app under Robolectric against the chat server replacement,
 * until the scene finder shows; prints the screen's visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		MainActivity activity = AppHost.start();
		AppHost.waitFor(30000, () -> AppHost.texts(activity.findViewById(R.id.content)).contains("MUSIC"));
		System.out.println(AppHost.texts(activity.getWindow().getDecorView()));
		File png = new File("target/screenshot.png");
		AppHost.screenshot(activity.getWindow().getDecorView(), png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}

/*
 * Starts the app through AppHost, checks the splash and version views, then waits up to 30 seconds
 * for the content area to show MUSIC and then checks it also shows MOVIES.
 */
package com.fenritor.pca;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startReachesTheSceneFinderWithTheServersRooms() throws Exception {
		MainActivity activity = AppHost.start();
		// These lookups run right after start with no wait, so both views must already exist then.
		assertNotNull(activity.findViewById(R.id.splash));
		assertNotNull(activity.findViewById(R.id.txt_version));
		// the room strip shows the replacement's rooms, in capitals
		AppHost.waitFor(30000, () -> AppHost.texts(activity.findViewById(R.id.content)).contains("MUSIC"));
		assertTrue(AppHost.texts(activity.findViewById(R.id.content)).contains("MOVIES"));
	}
}

package com.fenritor.pca;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenritor.pca.datamodel.ChatData;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInWithARegisteredAccount() throws Exception {
		AppHost.start();
		Peer.signUp(AppHost.server, "ann@example.org", "secret1", "Ann", "female");
		AppHost.logIn("ann@example.org", "secret1");
		assertEquals("Ann", ChatData.getInstance().getMyProfile().getNick());
	}
}

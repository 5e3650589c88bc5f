package com.galvovex.apabi.r2kClient.utils.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.stubserver.StandInServer;

/** The book service's sign-in gives the token that borrowing and the shelf need, and none for a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKApabiTokenXMLParserTest {

	private String token(String name, String password) throws Exception {
		try (InputStream in = StandInServer.get(R2KCKApabiProtocal.login_Book(name, password)).getInputStream()) {
			return R2KCKApabiTokenXMLParser.getToken(in);
		}
	}

	@Test
	public void signInGivesATokenAndAWrongPasswordNone() throws Exception {
		StandInServer.start();
		// set from the client's start extras (the library the user logged in to)
		R2KCKApabiProtocal.orgID = "wxxqlib";
		try {
			assertTrue(token("reader", "123456").length() > 0);
			assertEquals("", token("reader", "654321"));
		} finally {
			R2KCKApabiProtocal.orgID = "";
		}
	}
}

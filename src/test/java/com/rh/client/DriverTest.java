package com.rh.client;

import static org.junit.Assert.assertEquals;

import platform.PlatformStub;

/**
 * The manual driver's main, against the stand-in on port 80, where Test.java looks for it.
 */
public class DriverTest {

	@org.junit.Test
	public void mainDeletesTheNews() throws Exception {
		PlatformStub stub = new PlatformStub(80);
		try {
			Test.main(new String[0]);
			RHClient client = new RHClient(stub.getBaseURL());
			client.login("ruaho", "admin", "YOUR_PASSWORD");
			assertEquals("2", new RHNews(client).byid("1NsDznEDN1OHK4WQfhk1yR").get("S_FLAG"));
		} finally {
			stub.stop();
		}
	}
}

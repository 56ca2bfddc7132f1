/*
 * Calls the data classes directly, each constructor sending its request to the server started in
 * setUp, and checks the response codes and results. setUp signs in once per test, and every call
 * reuses the resulting session string. The payment test feeds a payment call's ot_id into the
 * point payment and into the cancel.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belmetra.searchtime.data.comm.MyCoinSearchData;
import belmetra.searchtime.data.etc.BlackListCheckData;
import belmetra.searchtime.data.etc.ReviewUserCheckData;
import belmetra.searchtime.data.etc.SearchData;
import belmetra.searchtime.data.mem.LoginData;
import belmetra.searchtime.data.mem.PayCoinPointData;
import belmetra.searchtime.data.shop.Payment_Call_Data;
import belmetra.searchtime.data.shop.Payment_Cancle_Data;
import belmetra.searchtime.util.AesBaseCipher;
import searchtime.stub.BackendServer;

/** The shop, review and payment data classes against the backend stand-in: its rules and error paths. */
@RunWith(RobolectricTestRunner.class)
public class ShopDataTest {
	private BackendServer server;
	/**
	 * The auth value passed to every request: "searchtime " followed by the session key from
	 * sign-in.
	 */
	private String session;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Email and password are encoded with AesBaseCipher before the login call.
		session = "searchtime " + new LoginData("searchtimeadmin ", AesBaseCipher.AesBaseEncode("adult@example.com"),
				AesBaseCipher.AesBaseEncode("adult1234"), "belmetra.searchtime", "1.0", "device", "token", "en").result.sessionkey;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SearchData search(String keyword) {
		// Coordinates and paging are fixed; only the keyword changes.
		return new SearchData(session, keyword, "37.5665", "126.9780", "0", "20", "", "0", "0", "0", "0", "0");
	}

	@Test
	public void searchIsNearestFirstAndMayBeEmpty() {
		SearchData all = search("");
		assertEquals("200", all.condition.code);
		assertTrue(all.result.size() > 2);
		// Distances are parsed as doubles, and each result must be no farther than the next. An
		// unknown keyword gives code 200 with an empty list, not an error.
		for (int i = 1; i < all.result.size(); i++) {
			assertTrue(Double.parseDouble(all.result.get(i - 1).distance) <= Double.parseDouble(all.result.get(i).distance));
		}
		SearchData none = search("no such shop anywhere");
		assertEquals("200", none.condition.code);
		assertTrue(none.result.isEmpty());
	}

	@Test
	public void blacklistAndReviewRights() {
		assertEquals("200", new BlackListCheckData(session, "1", "1").meta.code);
		// The second argument decides the outcome: 4 gets 403 from the blacklist check, and 2 gets
		// 500 from the review check.
		assertEquals("403", new BlackListCheckData(session, "4", "1").meta.code);
		assertEquals("200", new ReviewUserCheckData(session, "1", "1").meta.code);
		assertEquals("500", new ReviewUserCheckData(session, "2", "1").meta.code);
	}

	@Test
	public void paymentTakesPointsAndRefusesShortOrCancelled() {
		// The member holds 15000 points, since 10000 remain after paying 5000 below, so a call
		// using 20000 is refused with 402.
		assertEquals("402", new Payment_Call_Data(session, "1", "30000", "SSC", "0", "20000", "0").meta.code);

		Payment_Call_Data call = new Payment_Call_Data(session, "1", "5000", "SSC", "0", "5000", "0");
		assertEquals("200", call.meta.code);
		assertEquals("200", new PayCoinPointData(session, "1", "1", "SSC", "0", "5000", "5000", "0", "0", call.ot_id).meta.code);
		// The balance string can end in .0; the regex strips the point and trailing zeros, so
		// 10000.0 becomes 10000.
		assertEquals("10000", new MyCoinSearchData(session, "1").result.point.replaceAll("\\.0+$", ""));

		Payment_Call_Data cancelled = new Payment_Call_Data(session, "1", "5000", "SSC", "0", "5000", "0");
		assertEquals("200", new Payment_Cancle_Data(session, cancelled.ot_id, "1").meta.code);
		// Paying an order that was cancelled gets 409.
		assertEquals("409", new PayCoinPointData(session, "1", "1", "SSC", "0", "5000", "5000", "0", "0", cancelled.ot_id).meta.code);
	}
}

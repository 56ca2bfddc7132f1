/*
 * Checks the account data classes against a BackendServer. Each one is built with a session header
 * or credentials, and the test reads its parsed meta.code or result fields. The tests cover wrong
 * and right passwords, session keys, duplicate checks, PIN checks and the OTP enrolment flow with
 * codes computed by Store.totp.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belmetra.searchtime.data.mem.JoinCheckData;
import belmetra.searchtime.data.mem.LoginData;
import belmetra.searchtime.data.mem.PinNumberCheckData;
import belmetra.searchtime.data.mem.SessionLoginData;
import belmetra.searchtime.data.otp.CheckOtpData;
import belmetra.searchtime.data.otp.GetOTPData;
import belmetra.searchtime.data.otp.SetOTPData;
import belmetra.searchtime.util.AesBaseCipher;
import searchtime.stub.BackendServer;
import searchtime.stub.Store;

/** The account data classes against the backend stand-in: the rules and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A server is started before each test and stopped in tearDown, so no server outlives its
		// test.
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Email and password go out encoded with AesBaseCipher.AesBaseEncode, as the app sends them.
	 */
	private LoginData login(String email, String pw) {
		return new LoginData("searchtimeadmin ", AesBaseCipher.AesBaseEncode(email), AesBaseCipher.AesBaseEncode(pw),
				"belmetra.searchtime", "1.0", "device", "token", "en");
	}

	@Test
	public void loginAndSessionLogin() {
		assertEquals("401", login("adult@example.com", "wrong").meta.code);
		LoginData ok = login("adult@example.com", "adult1234");
		assertEquals("200", ok.meta.code);

		// The authorization header is the "searchtime " prefix followed by the session key from
		// the successful login.
		SessionLoginData again = new SessionLoginData("searchtime " + ok.result.sessionkey, "belmetra.searchtime", "1.0", "device", "token", "en");
		assertEquals("200", again.meta.code);
		// A session key the server never issued is answered with 424 rather than 200.
		assertEquals("424", new SessionLoginData("searchtime unknown", "belmetra.searchtime", "1.0", "device", "token", "en").meta.code);
	}

	@Test
	public void takenEmailAndNickname() {
		// The second argument picks what is checked: "1" with a registered email gives
		// is_duplicated "1", and "3" with an unused nickname gives "0".
		assertEquals("1", new JoinCheckData("", "1", "adult@example.com").result.is_duplicated);
		assertEquals("0", new JoinCheckData("", "3", "NewNick").result.is_duplicated);
	}

	@Test
	public void pinAndOtp() {
		String session = "searchtime " + login("adult@example.com", "adult1234").result.sessionkey;
		assertEquals("success", new PinNumberCheckData(session, AesBaseCipher.AesBaseEncode("1234")).result.pincheck);
		assertEquals("fail", new PinNumberCheckData(session, AesBaseCipher.AesBaseEncode("9999")).result.pincheck);

		GetOTPData otp = new GetOTPData(session);
		assertEquals("200", otp.meta.code);
		// The code for the current 30-second step: currentTimeMillis divided by 30000 counts whole
		// 30-second periods, so 90,000 ms gives step 3.
		String code = Store.totp(otp.result.otpCode, System.currentTimeMillis() / 30000);
		// Picks a six-digit code that cannot equal the current one: "111111" if the real code
		// happens to be "000000", otherwise "000000".
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("401", new SetOTPData(session, otp.result.otpCode, wrong).meta.code);
		assertEquals("200", new SetOTPData(session, otp.result.otpCode, code).meta.code);
		// A wrong code is still refused with 401 after the secret was set with the right one.
		assertEquals("401", new CheckOtpData(session, wrong).meta.code);
	}
}

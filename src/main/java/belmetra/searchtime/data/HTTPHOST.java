package belmetra.searchtime.data;

/**
 * OTP endpoint paths, appended to "https://api-server.example:444/service_v1/v2/". "OPT" in the
 * names means OTP.
 */
public class HTTPHOST
{
	public static final String HOST_GET_OPT = "otp/get_otp.php";
	public static final String HOST_SET_OPT = "otp/set_otp.php";
	public static final String HOST_CHECK_OPT = "otp/check_otp.php";
	public static final String HOST_DELETE_OPT = "otp/delete_otp.php";
}

package belmetra.searchtime.data;

import java.io.Serializable;

/**
 * Reply meta of the shop list and search replies (code, state, msg), all defaulting to "".
 */
public class ReturnCondition implements Serializable
{
	public String code;			/* 반환 코드 */
	public String state;
	public String msg;			/* 메시지 */

	public ReturnCondition()
	{
		code = "";
		state = "";
		msg = "";
	}
}

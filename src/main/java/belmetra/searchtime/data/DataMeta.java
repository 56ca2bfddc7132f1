package belmetra.searchtime.data;

import java.io.Serializable;

/**
 * Shared reply meta (code, state, msg), all defaulting to "".
 */
public class DataMeta implements Serializable
{
	public String code;			/* 반환 코드 */
	public String state;
	public String msg;			/* 메시지 */

	public DataMeta()
	{
		code = "";
		state = "";
		msg = "";
	}
}

/*
 * Drives a sign-up form in which the user must confirm that the email and nickname are unused,
 * pass a phone identity check in a web-view activity, enter a matching password and PIN, and agree
 * to every required provision before joinUser encrypts the fields and passes them to
 * joinProtocol.join. Three flags, isEmailCheck, isNameCheck and isPhoneCheck, record which checks
 * passed, and editing the email, nickname or phone text clears the matching flag. Provisions are
 * requested in onCreate and appended by addProvision to one list that both the adapter and
 * joinUser read. Check outcomes reach the screen through the public methods checkId, checkEmail,
 * emailError and joinSeceess.
 */
package belmetra.searchtime.activity.join;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.kmc.KMCWebViewAct;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.data.mem.EmailCheckData;
import belmetra.searchtime.data.mem.JoinCheckData;
import belmetra.searchtime.data.mem.ListProvisionData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.NetworkUtil;

public class JoinAct extends BaseActivity {
	private EditText email_Edit = null;
	private EditText nic_name_Edit = null;
	private EditText pwd_Edit1 = null;
	private EditText pwd_Edit2 = null;
	private EditText pintext1 = null;
	private EditText pintext2 = null;
	private EditText et_nominator_code = null;
	private EditText phone_Edit = null;
	private Button phone_bt = null;
	private Button email_bt = null;
	private Button nick_bt = null;
	private TextView name_tv = null;
	private ListProvisionAdapter m_adapter = null;
	/**
	 * The adapter is built on this same list object, so appending to it and calling
	 * notifyDataSetChanged is enough to show new rows, and agree toggles made in the rows are seen
	 * by joinUser.
	 */
	private ArrayList<Provision> provisions = new ArrayList<Provision>();

	/**
	 * Each flag becomes true only through a successful check callback and is reset to false by its
	 * field's text watcher, so a value checked earlier cannot be edited afterwards without
	 * checking it again.
	 */
	private boolean isEmailCheck = false;
	private boolean isNameCheck = false;
	private boolean isPhoneCheck = false;
	private String emailRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
	/**
	 * Only digits are accepted: 01, then 0, 1 or 6-9, then 3 or 4 digits, then 4 digits.
	 * "01012345678" matches through the 4-digit branch, "0101234567" through the 3-digit branch,
	 * and "010-1234-5678" fails on the hyphens.
	 */
	private String phoneRegex = "^01(?:0|1|[6-9])(\\d{3}|\\d{4})\\d{4}$";
    /**
     * The lookaheads demand a letter, a character that is neither letter nor digit, and a digit,
     * with 8 to 20 characters in total. "abcd123!" passes, while "abcd1234" fails because it has
     * no symbol.
     */
    private String pwdRegex = "^(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(?=.*[0-9]).{8,20}$";

	private JoinProtocol joinProtocol;
	private ListView listview = null;

	/**
	 * Both fields stay null until getCallbackResult parses the phone check result; joinUser sends
	 * id_key as it is and name in encrypted form.
	 */
	private String id_key;
	private String name;

	/**
	 * Stays empty until checkEmail stores the key returned for a sent email, and is then forwarded
	 * with the join request.
	 */
	private String emailKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_form);

		// init has to run before getProvision because addProvision uses m_adapter and listview,
		// which only init assigns.
		joinProtocol = new JoinProtocol(JoinAct.this);
		init();
		joinProtocol.getProvision();
	}

	private void init() {
		email_Edit = (EditText) findViewById(R.id.email_Edit);
		pwd_Edit1 = (EditText) findViewById(R.id.pwd_Edit1);
		pwd_Edit2 = (EditText) findViewById(R.id.pwd_Edit2);
		nic_name_Edit = (EditText) findViewById(R.id.name_Edit);
		phone_Edit = (EditText) findViewById(R.id.phone_Edit);
		phone_bt = (Button) findViewById(R.id.phone_bt);
		pintext1 = (EditText) findViewById(R.id.pintext1);
		pintext2 = (EditText) findViewById(R.id.pintext2);
		email_bt = (Button) findViewById(R.id.email_bt);
		nick_bt = (Button) findViewById(R.id.nick_bt);
		et_nominator_code = (EditText) findViewById(R.id.et_nominator_code);
		listview = (ListView) findViewById(R.id.listview);
		name_tv = (TextView) findViewById(R.id.name_tv);

		// Any change to the email, even one character, greys the check button and clears
		// isEmailCheck.
		email_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEmailCheck = false;

                email_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                email_bt.setTextColor(Color.rgb(149, 149, 149));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		nic_name_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNameCheck = false;

                nick_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                nick_bt.setTextColor(Color.rgb(149, 149, 149));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		m_adapter = new ListProvisionAdapter(JoinAct.this, R.layout.provision_listview_row, provisions);
		listview.setAdapter(m_adapter);
		// The list height is set here for the empty list and set again in addProvision after rows
		// arrive, because the list is sized to fit its children instead of scrolling.
		CommonUtil.setListViewHeightBasedOnChildren(listview);

        // The phone button stays disabled until the typed number matches phoneRegex in the watcher
        // below.
        phone_bt.setEnabled(false);

        phone_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPhoneCheck = false;

                phone_bt.setTextColor(Color.rgb(149, 149, 149));

                // Runs on every keystroke. It enables the button and switches its background only
                // while the whole text matches, but isPhoneCheck stays false until a verification
                // succeeds.
                Pattern pattern = Pattern.compile(phoneRegex);
                Matcher matcher = pattern.matcher(phone_Edit.getText().toString());

                if(matcher.matches()) {
                    phone_bt.setBackgroundResource(R.drawable.join_panel_join_nomal);
                    phone_bt.setEnabled(true);
                } else {
                    phone_bt.setBackgroundResource(R.drawable.join_panel_join_off);
                    phone_bt.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1, the code used in onPhoneAuthEvent, is handled; any
		// other result leaves the phone state as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				String result = getCallbackResult(data.getStringExtra("value"));
				
				// "1" means the returned JSON held both id_key and name, so the verified name is
				// shown in black; any other outcome greys the button and shows a toast.
				if (result.equals("1")) { // 성공 시
					isPhoneCheck = true;
					phone_bt.setBackgroundResource(R.drawable.border_00000000_f07900);
					phone_bt.setTextColor(Color.rgb(240, 121, 0));

					name_tv.setText(name);
					name_tv.setTextColor(getResources().getColor(R.color.BLACK));
				} else { // 오류, 취소 등 
					isPhoneCheck = false;
					phone_bt.setBackgroundResource(R.drawable.border_00000000_959595);
					phone_bt.setTextColor(Color.rgb(149, 149, 149));
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_phone_check2), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	}

	// 본인인증 콜백 함수
	public String getCallbackResult(String s) {
		// Returns "0" when the extra is absent or either key is missing or unparsable, and "1"
		// otherwise. For {"id_key":"k","name":"n"} it stores both fields and returns "1". If
		// id_key parses but name does not, id_key has already been overwritten even though "0" is
		// returned.
		if (s == null) {
			return "0";
		}
		try {
			id_key = new JSONObject(s).getString("id_key");
			name = new JSONObject(s).getString("name");
			
			return "1";
		} catch (JSONException e) {
			e.printStackTrace();
			return "0";
		}
	}

	// 이메일 인증 에러
	public void emailError(String s) {
		// Only the codes "421" and "422" produce a message; any other code is ignored.
		if (s.equals("421")) {
			Toast.makeText(getApplicationContext(), "이메일 인증이 안되었습니다. 이메일 인증을 진행 해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (s.equals("422")) {
			Toast.makeText(getApplicationContext(), "이메일 인증시간이 초과되었습니다. 다시 이메일 인증을 진행해주세요.", Toast.LENGTH_SHORT).show();
		}
	}

	// 회원가입 완료
	public void joinSeceess() {
		// Opens the login screen and finishes this activity, so the back button cannot return to
		// the filled form.
		Toast.makeText(JoinAct.this, getResources().getString(R.string.join_success), Toast.LENGTH_SHORT).show();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}

	// 이메일, 닉네임 중복 체크
	public void checkId(JoinCheckData joinCheckData) {

		// The state value follows the type code passed to joinCheck: "1" for the email check in
		// sendEmailcheck and "3" for the nickname check in nickCheckEvent. is_duplicated "0" means
		// the value is free. Any other state is ignored.
		if (joinCheckData.result.state.equals("1")) {
			if (joinCheckData.result.is_duplicated.equals("0")) {
				Toast.makeText(JoinAct.this, getResources().getString(R.string.join_email_check3), Toast.LENGTH_SHORT).show();
				isEmailCheck = true;
				email_bt.setBackgroundResource(R.drawable.border_00000000_f07900);
                email_bt.setTextColor(Color.rgb(240, 121, 0));
			} else {
                Toast.makeText(JoinAct.this, getResources().getString(R.string.join_email_check4), Toast.LENGTH_SHORT).show();
				isEmailCheck = false;
                email_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                email_bt.setTextColor(Color.rgb(149, 149, 149));
			}
		} else if (joinCheckData.result.state.equals("3")) {
			if (joinCheckData.result.is_duplicated.equals("0")) {
				Toast.makeText(JoinAct.this, getResources().getString(R.string.join_nick_check2), Toast.LENGTH_SHORT).show();
				isNameCheck = true;
                nick_bt.setBackgroundResource(R.drawable.border_00000000_f07900);
                nick_bt.setTextColor(Color.rgb(240, 121, 0));
			} else {
                Toast.makeText(JoinAct.this, getResources().getString(R.string.join_nick_check3), Toast.LENGTH_SHORT).show();
				isNameCheck = false;
                nick_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                nick_bt.setTextColor(Color.rgb(149, 149, 149));
			}
		}
	}

	// 이메일 발송
	public void checkEmail(EmailCheckData emailCheckData) {
		// Sending the email only stores the key. It does not set isEmailCheck, which is set only
		// by the duplicate check.
		emailKey = emailCheckData.result.key;
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_email), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back leaves the form for the login screen and finishes this activity, discarding what was
	 * entered.
	 */
	public void onBackEvent(View v) {
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}

	public void joinEvent(View v) {
		joinUser();
	}

	// 회원가입
	public void joinUser() {
        // pwdRegex is anchored with ^ and $, so find() here succeeds only when the whole password
        // matches.
        Pattern pwPattern = Pattern.compile(pwdRegex);
        Matcher pwMatcher = pwPattern.matcher(pwd_Edit1.getText().toString());

		// isProvisionCheck becomes false if any provision with provision_require "true" is not "ok". An empty
		// list passes.
		boolean isProvisionCheck = true;

		for (int i = 0; i < provisions.size(); i++) {
			if (!provisions.get(i).provision_ok.equals("ok") && provisions.get(i).provision_require.equals("true")) {
				isProvisionCheck = false;
			}
		}

		// The checks run in this order and only the first failure is reported. The length test
		// comes before the pattern test, so "abc1!" gets the length message pw_check2 and not
		// pw_check3.
		if (!isEmailCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_email_check1), Toast.LENGTH_SHORT).show();
		} else if (!isNameCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_nick_check1), Toast.LENGTH_SHORT).show();
		} else if (!isPhoneCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_auth_check), Toast.LENGTH_SHORT).show();

		} else if (pwd_Edit1.getText().toString().length() < 8 || pwd_Edit1.getText().toString().length() > 20) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check2), Toast.LENGTH_SHORT).show();
        } else if (!pwMatcher.find()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check3), Toast.LENGTH_SHORT).show();
        } else if (!pwd_Edit1.getText().toString().equals(pwd_Edit2.getText().toString())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check4), Toast.LENGTH_SHORT).show();
		} else if (!pintext1.getText().toString().equals(pintext2.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_check1), Toast.LENGTH_SHORT).show();
		} else if (!isProvisionCheck) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_provision_check), Toast.LENGTH_SHORT).show();
		} else {
			NetworkUtil.sGetLocalIpAddress();
			// Email, password, nickname, PIN and phone are encrypted with AesBaseEncode before
			// sending, while the nominator code is sent as typed.
			String email = AesBaseCipher.AesBaseEncode(email_Edit.getText().toString());
			String pwd = AesBaseCipher.AesBaseEncode(pwd_Edit1.getText().toString());
            // The nickname. encName below is the name returned by the phone identity check.
            String nick = AesBaseCipher.AesBaseEncode(nic_name_Edit.getText().toString());
			String pincode = AesBaseCipher.AesBaseEncode(pintext1.getText().toString());
			String phone = AesBaseCipher.AesBaseEncode(phone_Edit.getText().toString());
			String f_code = et_nominator_code.getText().toString();
			String provision = null;

			// Every provision is sent, agreed or not, e.g.
			// [{"provision_id":"1","provision_ok":"ok"},{"provision_id":"2","provision_ok":""}].
			JSONArray datas = new JSONArray();
			// 약관 ok
			for (int i = 0; i < provisions.size(); i++) {
				try {
					JSONObject provisionob = new JSONObject();
					provisionob.put("provision_id", provisions.get(i).provision_num);
					provisionob.put("provision_ok", provisions.get(i).provision_ok);
					datas.put(provisionob);
				} catch (Exception e) {

				}
			}
			provision = datas.toString();
            String encName = AesBaseCipher.AesBaseEncode(JoinAct.this.name);

			joinProtocol.join(email, pwd, nick, pincode, phone, id_key, f_code, provision, emailKey, encName);
		}
	}

	// 휴대폰 본인인증 
	public void onPhoneAuthEvent(View v) {
        // The value extra names the keys "id_key" and "name", which getCallbackResult later reads
        // from the result JSON; request code 1 routes the result to onActivityResult.
        Intent intent = new Intent(JoinAct.this, KMCWebViewAct.class);
        intent.putExtra("mode", KMCWebViewAct.JOIN_MODE);
        intent.putExtra("value", "id_key"+","+"name" );
        startActivityForResult(intent, 1);
	}
	
	// 닉네임 중복체크
	public void nickCheckEvent(View v) {
		// The nickname is sent without any local format or empty check, unlike the email, which
		// sendEmailcheck validates first.
		joinProtocol.joinCheck("3", nic_name_Edit.getText().toString());
	}

	// 이메일 중복체크
	public void emailCheckEvent(View v) {
		sendEmailcheck("check");
	}

	// 이메일 인증 보내기
	public void emailCertificationEvent(View v) {
		sendEmailcheck("send");
	}

	/**
	 * "send" requests a verification email. Any other value runs the duplicate check with type
	 * "1". Both are skipped with a toast when the email fails emailRegex.
	 */
	private void sendEmailcheck(String s) {
		String email = email_Edit.getText().toString();
		Pattern pattern = Pattern.compile(emailRegex);

		Matcher matcher = pattern.matcher(email);

		if (matcher.matches()) {
			if (s.equals("send")) {
				joinProtocol.sendEmail(email);
			} else {
				joinProtocol.joinCheck("1", email);
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_email_check2), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends the received provisions to the existing list without clearing it, then refreshes the
	 * rows and resizes the list to fit them.
	 */
	public void addProvision(ListProvisionData listProvisionData) {
		for (int i = 0; i < listProvisionData.result.size(); i++) {
			Provision provision = new Provision();
			provision.provision_num = listProvisionData.result.get(i).provision_id;
			provision.provision_name = listProvisionData.result.get(i).provision_title;
			provision.provision_url = listProvisionData.result.get(i).provision_url;
			provision.provision_ok = listProvisionData.result.get(i).provision_ok;
			provision.provision_require = listProvisionData.result.get(i).provision_require;
			provisions.add(provision);
		}
		m_adapter.notifyDataSetChanged();
		CommonUtil.setListViewHeightBasedOnChildren(listview);
	}

	/**
	 * Binds each Provision to a row with a title, a detail link that opens Provision_Activity with
	 * the provision URL, and an agree button whose colour shows the provision_ok state.
	 */
	private class ListProvisionAdapter extends ArrayAdapter<Provision> {

		private ArrayList<Provision> items;
		/**
		 * Holds the holder of the row most recently bound in getView; it is reassigned on every
		 * call.
		 */
		private ViewHolderListProvision viewHolder;

		public ListProvisionAdapter(Context context, int textViewResourceId, ArrayList<Provision> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A new row is inflated only when no recycled view is supplied; otherwise the holder
			// saved in the view's tag is reused.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.provision_listview_row, null);
				viewHolder = new ViewHolderListProvision();
				viewHolder.content_tv = (TextView) v.findViewById(R.id.content_tv);
				viewHolder.agree_bt = (Button) v.findViewById(R.id.agree_bt);
				viewHolder.detail_tv = (TextView) v.findViewById(R.id.detail_tv);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderListProvision) v.getTag();
			}
			final Provision p = items.get(position);

			// items and provisions are the same list, so either can be read here; "ok" gives the
			// highlighted style and anything else the grey style.
			if (provisions.get(position).provision_ok.equals("ok")) {
                viewHolder.agree_bt.setBackgroundResource(R.drawable.border_00000000_f07900);
                viewHolder.agree_bt.setTextColor(Color.rgb(240, 121, 0));
			} else {
                viewHolder.agree_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                viewHolder.agree_bt.setTextColor(Color.rgb(149, 149, 149));
			}

			viewHolder.content_tv.setText(p.provision_name);

			// Listeners are attached again on every bind because a recycled row may now show a
			// different position, and each click must use this bind's p and position.
			viewHolder.detail_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JoinAct.this, Provision_Activity.class);
					intent.putExtra("url", p.provision_url);
					startActivity(intent);
				}
			});

			viewHolder.agree_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between "ok" and the empty string, then redraws all rows so the
					// button colour follows; joinUser reads the same field when it checks required
					// provisions.
					if (provisions.get(position).provision_ok.equals("ok")) {
						provisions.get(position).provision_ok = "";
					} else {
						provisions.get(position).provision_ok = "ok";
					}
					m_adapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	}

	class ViewHolderListProvision {
		public TextView content_tv = null;
		public Button agree_bt = null;
		public TextView detail_tv = null;
	}

	/**
	 * One provision row. provision_ok is "ok" when agreed, and a provision blocks joining only if
	 * provision_require is "true" and provision_ok is not "ok". All fields start as empty strings
	 * until addProvision copies server values in.
	 */
	class Provision {
		public String provision_num = "";
		public String provision_name = "";
		public String provision_ok = "";
		public String provision_url = "";
		public String provision_require = "";
	}

}

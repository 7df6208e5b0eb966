/*
 * Shows the username and password login form, prefilled from stored accounts, and routes the user
 * to the other login paths. onCreate loads the layout, binds the views and fills the fields from
 * UserInfoDao before any listener is attached, so the prefill does not fire the text watchers. The
 * play button checks the input and sends it through MemberApi with a LoginCallback that holds this
 * dialog, so the callback can close it on success. The drop-down arrow shows accountList through a
 * lazily built AccountListAdapter, and the adapter's delete handler edits that same list.
 */
package com.melvilia.gamesdk.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.dialog.AccountActionDialog;
import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.login.phone.MobLoginHelper;
import com.melvilia.gamesdk.core.DyApiCore;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginDialog extends BaseDialog {

	/**
	 * Holds the saved accounts for the current app id. The same list object is handed to the
	 * adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<DeviceInfo> accountList = new ArrayList<>();
	private ListView listView;
	private AccountListAdapter accountAdapter;
	private TextView quickRegisterTv;
	private EditText usernameEt;
	private ImageView clearUsernameIv;
	private EditText passwordEt;
	private ImageView clearPasswordIv;
	private TextView playGameTv;
	private TextView phoneLoginTv;

	private TextView forgetPasswordTv;

	private ImageView accountIv;
	private View accountBottomLine;
	private ImageView pwdIv;
	private View pwdBottomLine;
	private ImageView arrowDownIv;
	private View verticalLine;

	/**
	 * Builds a new dialog on each call and passes it to DialogHelper.replaceAndShowDialog. The
	 * phone, WeChat and forget-password buttons below leave through a similar static show and then
	 * dismiss this dialog.
	 */
	public static void show(Activity activity) {
		DialogHelper.replaceAndShowDialog(activity, new AccountLoginDialog(activity));

	}

	public AccountLoginDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayout(getContext(), "dy_login_with_account_activity"));
		// Order matters here. initAccounts writes into views that initViews assigns, and
		// bindListeners comes last so that filling username_et does not run the watcher that
		// empties password_et.
		initViews();
		initAccounts();
		bindListeners();
	}

	private void initViews() {
		quickRegisterTv = (TextView) findViewByName("quick_register_tv");
		usernameEt = (EditText) findViewByName("username_et");
		passwordEt = (EditText) findViewByName("password_et");
		playGameTv = (TextView) findViewByName("play_game_tv");
		phoneLoginTv = (TextView) findViewByName("phone_login_tv");
		clearUsernameIv = (ImageView) findViewByName("clear_username_iv");
		clearPasswordIv = (ImageView) findViewByName("clear_password_iv");
		listView = (ListView) findViewByName("list_view");
		forgetPasswordTv = (TextView) findViewByName("forget_password_tv");

		accountIv = (ImageView) findViewByName("account_iv");
		accountBottomLine = findViewByName("account_bottom_line");
		pwdIv = (ImageView) findViewByName("pwd_iv");
		pwdBottomLine = findViewByName("pwd_bottom_line");
		arrowDownIv = (ImageView) findViewByName("arrow_down_iv");
		verticalLine = findViewByName("vertical_line");
	}

	private void initAccounts() {
		// Loads every stored account, then AppIdentity.filterAccounts narrows the list by the
		// current app id before its first entry is used as the prefill.
		List<DeviceInfo> lastList = UserInfoDao.getInstance(getContext()).queryAll(null);
		AppIdentity.filterAccounts(lastList, AppIdentity.getAppId(getContext()));

		// A null or empty list leaves both fields blank and hides the arrow, so the drop-down
		// cannot be opened with nothing in it.
		if (lastList != null && lastList.size() > 0) {
			DeviceInfo lastAccount = lastList.get(0);

			// The entry's getImei value goes in as the username and getOaid as the password, and
			// the cursor is then moved to the end of each field.
			usernameEt.setText(lastAccount.getImei());
			passwordEt.setText((lastAccount.getOaid()));
			usernameEt.setSelection(usernameEt.getText().length());
			passwordEt.setSelection(passwordEt.getText().length());

			arrowDownIv.setVisibility(View.VISIBLE);
			verticalLine.setVisibility(View.GONE);

			accountList.clear();
			accountList.addAll(lastList);

		} else {
			arrowDownIv.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}

		// The bottom buttons are relabelled only when real-name login is required. A one-click
		// phone number turns phone_login_tv into a quick-login button, and a WeChat app id turns
		// quick_register_tv into a WeChat button, each with a 15 dp icon on its left.
		if (DyApiCore.getInstance().isRealNameRequired()) {
			// 微信appId
			String weiXinAppId = DyApiCore.getInstance().getWeiXinAppId();
			// 一键登录号码
			String phone = MobLoginHelper.getPhoneNumber(getContext());
			if (!TextUtils.isEmpty(phone)) {
				phoneLoginTv.setText("快速登录");
				final Drawable drawable = getResources().getDrawable(getDrawableId("dy_sdk_bottom_phone"));
				// setBounds is required because setCompoundDrawables uses the drawable's existing
				// bounds. dip2px converts the 15 dp size to pixels for the screen density.
				final int size = DensityUtils.dip2px(15.0F);
				drawable.setBounds(0, 0, size, size);
				phoneLoginTv.setCompoundDrawables(drawable, null, null, null);
			}

			if (!TextUtils.isEmpty(weiXinAppId)) {
				quickRegisterTv.setText("微信登录");
				// 左边显示图标
				final Drawable drawable = getResources().getDrawable(getDrawableId("dy_sdk_bottom_wx_icon"));
				final int size = DensityUtils.dip2px(15.0F);
				drawable.setBounds(0, 0, size, size);
				quickRegisterTv.setCompoundDrawables(drawable, null, null, null);
			}

			// With a phone number but no WeChat app id, the register button is hidden, and the
			// next check covers the mirror case. If both values or neither are present, both
			// buttons stay visible.
			if (!TextUtils.isEmpty(phone) && TextUtils.isEmpty(weiXinAppId)) {
				// 快速注册隐藏
				quickRegisterTv.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(weiXinAppId)) {
				// 手机号登录隐藏
				phoneLoginTv.setVisibility(View.GONE);
			}
		}
	}

	private void bindListeners() {

		playGameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed before checking, so "  abc  " is judged as "abc". The
				// checks run in order and stop at the first toast.
				String account = usernameEt.getText().toString().trim();
				String pwd = passwordEt.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					ToastUtils.showToast("请输入用户名");
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					ToastUtils.showToast("请输入密码");
					return;
				}
				// The password must have at least six characters after trimming: "12345" is
				// refused, while "123456" goes on to login.
				if (pwd.length() < 6) {
					ToastUtils.showToast("密码至少需要6位以上");
					return;
				}

				login(account, pwd);
			}

		});

		phoneLoginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 合法性判断
				String phone = MobLoginHelper.getPhoneNumber(getActivity());
				if (DyApiCore.getInstance().isRealNameRequired() && !TextUtils.isEmpty(phone)) {
					// 一键登录
					MobLoginHelper.startOneClickLogin(getActivity());
				} else {
					// 打开手机登录页面
					SmsLoginLauncher.launch(getActivity());
				}
				dismiss();

			}
		});

		quickRegisterTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 合法性判断
				String weiXinAppId = DyApiCore.getInstance().getWeiXinAppId();
				// Mirrors the label logic in initAccounts: with real-name login and a WeChat app
				// id the WeChat dialog opens, otherwise the registration dialog does. Either way
				// this dialog is dismissed.
				if (DyApiCore.getInstance().isRealNameRequired() && !TextUtils.isEmpty(weiXinAppId)) {
					// 微信登录页面
					WeixinLoginDialog.show(getActivity());
				} else {
					// 注册页面
					AccountActionDialog.show(getActivity());
				}
				dismiss();
			}
		});

		clearUsernameIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameEt.setText("");
			}
		});

		clearPasswordIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEt.setText("");
			}
		});

		// While username_et has focus, the clear icon shows only if the field has text, and the
		// icon and underline switch to their selected resources. Losing focus hides the clear icon
		// and restores the normal resources.
		usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (usernameEt.getText().length() > 0) {
						clearUsernameIv.setVisibility(View.VISIBLE);
					} else {
						clearUsernameIv.setVisibility(View.GONE);
					}

					accountIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_account_sel"));
					accountBottomLine.setBackgroundColor(getContext().getResources().
						getColor(ResourceUtils.getColor(getContext(), "dy_theme_blue")));

				} else {
					clearUsernameIv.setVisibility(View.GONE);
					accountIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_account_nor"));
					accountBottomLine.setBackgroundColor(getContext().getResources().
						getColor(ResourceUtils.getColor(getContext(), "dy_theme_line_grey")));
				}
			}
		});

		// Same focus handling as the username field, applied to the password icon and underline.
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (passwordEt.getText().length() > 0) {
						clearPasswordIv.setVisibility(View.VISIBLE);
					} else {
						clearPasswordIv.setVisibility(View.GONE);
					}

					pwdIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_password_sel"));
					pwdBottomLine.setBackgroundColor(getContext().getResources().
						getColor(ResourceUtils.getColor(getActivity(), "dy_theme_blue")));

				} else {
					clearPasswordIv.setVisibility(View.GONE);
					pwdIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_password_nor"));
					pwdBottomLine.setBackgroundColor(getContext().getResources().
						getColor(ResourceUtils.getColor(getActivity(), "dy_theme_line_grey")));

				}

			}
		});

		usernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The focus check keeps the clear icon hidden when text is set in code while the
				// field is unfocused, for example when an account is picked from the list.
				if (s != null && s.length() > 0 && usernameEt.hasFocus()) {
					clearUsernameIv.setVisibility(View.VISIBLE);
				} else {
					clearUsernameIv.setVisibility(View.GONE);
				}

				// Any username change closes the drop-down, resets the arrow and empties the
				// password, so a saved password is never left paired with a different username.
				listView.setVisibility(View.GONE);
				arrowDownIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_login_arrow_down"));
				passwordEt.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
					clearPasswordIv.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Toggles the drop-down. A visible list is hidden and the arrow points down; otherwise the
		// adapter is built or refreshed, filtered by the typed username, attached and shown with
		// the arrow pointing up.
		arrowDownIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView.getVisibility() == View.VISIBLE) {
					listView.setVisibility(View.GONE);
					arrowDownIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_login_arrow_down"));

				} else {
					showAccountList();

					accountAdapter.attachTo(listView);
					listView.setVisibility(View.VISIBLE);
					arrowDownIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_login_arrow_up_icon"));
				}
			}
		});

		forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordDialog.show(getActivity(), null);
				dismiss();
			}
		});

		// Runs only when the dialog is cancelled, for example by the back key. The buttons above
		// close the dialog with dismiss, which does not call this listener.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DyApiCore.getInstance().cancelLogin();
			}
		});
	}

	private void showAccountList() {

		// The adapter is created on the first open and bound to the shared accountList. Later
		// opens only notify it that the list may have changed, and every open passes the current
		// username text to its filter.
		if (accountAdapter == null) {
			accountAdapter = new AccountListAdapter(getActivity(), accountList, 0);
			listView.setAdapter(accountAdapter);
			accountAdapter.setItemListener(new AccountListAdapter.AccountItemListener() {
				@Override
				public void onSelect(int pos, DeviceInfo account) {
					// The username is set before the password on purpose. Setting the username
					// runs the watcher that clears the password, so the reverse order would leave
					// the password empty.
					usernameEt.setText(account.getImei());
					passwordEt.setText(account.getOaid());
					usernameEt.setSelection(usernameEt.getText().length());
					passwordEt.setSelection(passwordEt.getText().length());
					listView.setVisibility(View.GONE);
					arrowDownIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_login_arrow_down"));
				}

				@Override
				public void onDelete(int pos, DeviceInfo account) {

					// The comparison is exact against the untrimmed field text. When it matches,
					// both fields are emptied so the deleted account is no longer shown in the
					// form.
					if (account.getImei().equals(usernameEt.getText().toString())) {
						usernameEt.setText("");
						passwordEt.setText("");
					}

					// The account is removed from the local database, from AppIdentity's store and
					// from the shared list, and the list is closed. The arrow then stays visible
					// only while accounts remain.
					UserInfoDao.getInstance(getContext()).deleteUser(account);
					AppIdentity.removeAccount(getContext(), account.getImei());
					accountList.remove(account);
					listView.setVisibility(View.GONE);

					if (accountList.size() > 0) {
						arrowDownIv.setVisibility(View.VISIBLE);
						verticalLine.setVisibility(View.VISIBLE);
					} else {
						arrowDownIv.setVisibility(View.GONE);
						verticalLine.setVisibility(View.GONE);
					}
					arrowDownIv.setImageResource(ResourceUtils.getDrawable(getActivity(), "dy_sdk_login_arrow_down"));

				}
			});
		} else {
			accountAdapter.notifyDataSetChanged();
		}
		accountAdapter.filter(usernameEt.getText().toString());
	}

	private void login(String account, String pwd) {
		// The loading dialog shown here is closed by LoginCallback on both its success and error
		// paths.
		LoadingDialogHelper.showWithMessage(getContext(), null);
		// The callback receives the trimmed password, the login type "2" and this dialog, which it
		// dismisses when the server reports success.
		new MemberApi().loginByAccount(account, pwd, new LoginCallback(getActivity(), pwd, "2", this));
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}

/*
 * Tests the login screen. Choosing a listed demo account fills in both fields, a wrong password
 * makes the login request end with the site's error message in a dialog, and an empty user name is
 * rejected on the field itself.
 */
package com.cyravan.csn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyravan.csn.app.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestCase {

	@Test
	public void demoUserFillsBothFieldsAndAWrongPasswordShowsTheSiteError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = login.findViewById(R.id.text_username);
		EditText password = login.findViewById(R.id.text_password);
		// Position 1 of the account list is the second demo account. Passing a null view still
		// fires the list's item-click listener.
		login.getListView().performItemClick(null, 1, 1);
		assertEquals("demo.account2", user.getText().toString());
		assertEquals("PASSWORD_PLACEHOLDER", password.getText().toString());
		password.setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The dialog first shows a progress message beginning with "Đang", and waiting until that
		// prefix is gone means the site's reply has arrived.
		waitFor(() -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Đang"));
		assertEquals("Bạn đã khai báo sai tên truy cập hoặc mật khẩu.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emptyUserNameIsRequired() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no user name, the click puts an error on the user-name field.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Bắt buộc!", login.<EditText>findViewById(R.id.text_username).getError().toString());
	}
}

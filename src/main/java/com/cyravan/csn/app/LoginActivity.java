/*
 * Shows a login form above a list of fake users. Tapping a user fills both fields. The login
 * button checks the username and passes the credentials to CSNQuery.login with a callback that
 * shows a dialog. An empty result counts as success: confirming it returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.cyravan.csn.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyravan.csn.R;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.utils.Contant;
import com.cyravan.csn.ws.CSNQuery;

public class LoginActivity extends ListActivity implements View.OnClickListener{
	private EditText textUserName;
	private EditText textPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		textUserName = (EditText) findViewById(R.id.text_username);
		textPassword = (EditText) findViewById(R.id.text_password);

		findViewById(R.id.btn_login).setOnClickListener(this);
		
		setListAdapter(new ArrayAdapter<String>(this
				, android.R.layout.simple_list_item_1, Contant.FAKE_USERS));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list holds the FAKE_USERS strings, so toString yields the name itself.
		textUserName.setText(l.getItemAtPosition(position).toString());
		textPassword.setText(Contant.FAKE_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String username = textUserName.getText().toString();
			// Only the username is required; an empty password is sent as is.
			if(TextUtils.isEmpty(username)) {
				textUserName.setError("Bắt buộc!");
				textUserName.requestFocus();
				return;
			}
			String password = textPassword.getText().toString(); 
			CSNQuery.login(this, username, password, new FindCallback<String>() {
				
				@Override
				public void onCompleted(String result, Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					// A null or empty result means success; any other text is the failure message
					// shown to the user.
					if(!TextUtils.isEmpty(result)) {
						builder.setMessage(result);
						// With a null listener the button only dismisses the dialog, so the user
						// stays on the form to try again.
						builder.setNegativeButton("Thử lại", null);
					} else {
						builder.setMessage("Đăng nhập thành công.");
						builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The result must be set before finish so the calling activity
								// receives RESULT_OK.
								setResult(RESULT_OK);
								finish();
							}
						});
					}
					builder.create().show();
				}
			});
			break;

		default:
			break;
		}
	}
}

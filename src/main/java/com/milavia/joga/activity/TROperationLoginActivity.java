/*
 * Login screen that sends the trimmed username and password through ServerApi.registerUser. A
 * response code of 1000 passes the response's data object to UserSession.onLoginSuccess and closes
 * the screen. The login button is disabled and dimmed while the request is out. showError restores
 * the button after a failed response or the post callback, toasting either the server's msg or a
 * fixed text.
 */
package com.milavia.joga.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

public class TROperationLoginActivity extends TRBaseActivity implements View.OnClickListener {
  private TextView loginButton;
  private EditText usernameInput, passwordInput;
  private ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.e4);
    loginButton = findViewById(R.id.sq);
    usernameInput = findViewById(R.id.ey);
    passwordInput = findViewById(R.id.ew);
    loginButton.setOnClickListener(this);
    backButton = findViewById(R.id.hr);
    backButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sq:
        setPortraitMode();
        break;
      case R.id.hr:
        finish();
        break;
    }
  }

  private void setPortraitMode() {
    String userName = usernameInput.getText().toString().trim();
    String password = passwordInput.getText().toString().trim();
    // Disabled and faded so the form cannot be sent twice while the request is pending; only
    // showError turns it back on, since success closes the screen.
    loginButton.setEnabled(false);
    loginButton.setAlpha(0.5f);
    ServerApi.registerUser(this, userName, password, new ItemNotifier() {
      @Override
      public void notifyAndPost(ApiResponse resp) {
        super.notifyAndPost(resp);
        // A null response or body leaves the button disabled and shows nothing.
        if (resp != null && resp.toJson() != null) {
          Log.e("TROperationLoginActivity", " resp code " + resp.toJson().optInt("code"));
          if (resp.toJson().optInt("code") == 1000) {
            ToastUtils.showToast(TRApplication.getInstance(), "Login Success!");
            UserSession.onLoginSuccess(1000, resp.toJson().optJSONObject("data"));
            finish();
          } else {
            // An empty msg skips the toast but still turns the button back on.
            String msg = resp.toJson().optString("msg");
            showError(msg);
          }
        }
      }

      @Override
      public void post(ApiResponse task) {
        super.post(task);
        showError("Login failed !");
      }
    });
  }

  private void showError(String message) {
    if (!TextUtils.isEmpty(message)) {
      ToastUtils.showToast(TRApplication.getInstance(), message);
    }
    if (loginButton != null) {
      loginButton.setAlpha(1.0f);
      loginButton.setEnabled(true);
    }
  }
}

/*
 * Collects feedback text and contact text, which may be empty, and sends both through
 * ServerApi.submitFeedback from a send button in the title bar. The button starts disabled, and a
 * TextWatcher on the content field enables it only while that field is non-empty; the contact
 * field never affects it. Submission does not wait for the server. The activity shows a toast and
 * finishes right after the request starts, or shows a different toast and finishes without sending
 * when offline.
 */
package com.milavia.joga.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.ToastUtils;
import com.funny.joga.R;

public class TRFeedbackActivity extends TRBaseActivity implements View.OnClickListener {

    EditText contentInput;
    EditText contactInput;
    ImageView sendButton;
    private ImageView backButton;
    private TextView titleView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cy);
        bindViews();
        // initView calls bindViews itself, so bindViews runs twice here. It only re-sets the same
        // title, icon, listeners and disabled state.
        initView(getWindow().getDecorView().getRootView());
    }

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.ut);
        titleView.setText(getString(R.string.f6));
        backButton = (ImageView) findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        sendButton = (ImageView) findViewById(R.id.pb);
        sendButton.setImageResource(R.drawable.b8);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
    }

    public void initView(View contentView) {
        bindViews();
        contentInput = (EditText) findViewById(R.id.fh);
        contactInput = (EditText) findViewById(R.id.ff);
        final InputMethodManager inputMethodManager = (InputMethodManager) contentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // After a 100 ms delay, the content field requests focus and the soft keyboard is opened
        // for it.
        contentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                inputMethodManager.showSoftInput(contentInput, 0);
            }
        }, 100);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, whitespace included, enables sending. Clearing the field disables
                // it again.
                if (s.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both callbacks only defer to ItemNotifier, so the server's answer is not acted on here. The
     * lc toast and finish happen as soon as the request is issued. When offline, the typed text is
     * dropped after the hi toast.
     */
    public void submit() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServerApi.submitFeedback(this, contentInput.getText().toString(), contactInput.getText().toString(), new ItemNotifier() {
                @Override
                public void notifyAndPost(ApiResponse entry) {
                    super.notifyAndPost(entry);
                }

                @Override
                public void post(ApiResponse entry) {
                    super.post(entry);
                }
            });
            ToastUtils.showToast(TRFeedbackActivity.this, getString(R.string.lc));
            finish();
        } else {
            ToastUtils.showToast(this, getString(R.string.hi));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // hr finishes the activity. pb submits, and it can only be clicked while the content field
        // is non-empty.
        if (v.getId() == R.id.hr) {
            finish();
        } else if (v.getId() == R.id.pb) {
            submit();
        }
    }
}

/*
 * Runs a report flow inside a host activity that must implement OnReportInteractionListener.
 * Depending on the isList and isReport arguments it shows a grid of report reasons, a free-text
 * form, or both. Reasons are requested from the server when the cached list is empty, and tapping
 * one stores its type id in reportType and informs the host. The public submitReportById and
 * submitReportContent methods switch the screen to the result views and send reportType with the
 * escaped text. The done button on the result screen finishes the activity.
 */
package com.milavia.joga.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRReportEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.adapter.ReportAdapter;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TRReportFragment extends TRBaseFragment implements View.OnClickListener, ReportAdapter.OnReasonClickListener {
    private TRRefreshRecycleView recyclerView;
    private TextView resultTitle;
    private TextView resultSubtitle;
    private TextView doneButton;
    private TextView countText;
    private TextView titleText;
    private EditText contentEdit;
    /**
     * Set from the "isList" argument; decides whether initViews builds the reason grid.
     */
    private boolean showList = false;
    /**
     * Set from the "isReport" argument; decides whether initViews builds the text form and raises
     * the keyboard.
     */
    private boolean showReport = false;
    private OnReportInteractionListener listener;
    /**
     * Kept on the fragment, not the view, so a recreated view rebinds these reasons instead of
     * requesting them again.
     */
    private List<TRReportEntry.DataBean> reports = new ArrayList<>();
    private Context context;
    /**
     * Starts from the "reportContent" argument, which newInstance does not set, so it is 0 until
     * onReasonClick replaces it; both submit methods send its current value.
     */
    private int reportType;

    public static TRReportFragment newInstance(boolean showList, boolean showReport) {
        TRReportFragment fragment = new TRReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("isList", showList);
        args.putBoolean("isReport", showReport);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnReportInteractionListener) {
            listener = (OnReportInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showList = getArguments().getBoolean("isList");
            showReport = getArguments().getBoolean("isReport");
            // getInt returns 0 when the key is absent.
            reportType = getArguments().getInt("reportContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * With both flags set, the list is built first and the form then hides it.
     * initInputViews(view, false) in the list branch only looks up the input views, which
     * showResult needs to hide them.
     */
    private void initViews(View view) {
        if (showList) {
            initList(view);
            initInputViews(view, false);
        }
        if (showReport) {
            initReportForm(view);
        }
    }

    /**
     * The grid has pull-to-refresh turned off. Reasons are bound from the cache when present,
     * otherwise fetched; both paths use the adapter created here.
     */
    private void initList(View view) {
        recyclerView = view.findViewById(R.id.ol);
        recyclerView.setGirdType(true);
        recyclerView.setRefreshEnable(false);
        ReportAdapter adapter = new ReportAdapter(context);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        if (reports.isEmpty()) {
            fetchReports(adapter);
        } else {
            bindReports(adapter);
        }
        initResultViews(view);
    }

    private void bindReports(ReportAdapter adapter) {
        adapter.setReports(reports);
        adapter.notifyDataSetChanged();
    }

    private void initReportForm(View view) {
        initInputViews(view, true);
        showKeyboard();
        addTextWatcher();
        initResultViews(view);
    }

    /**
     * With show false it only binds the fields; with true it reveals the form and hides the list,
     * binding recyclerView so that showResult can hide it when no list was built.
     */
    private void initInputViews(View view, boolean show) {
        contentEdit = view.findViewById(R.id.f0);
        titleText = view.findViewById(R.id.uk);
        countText = view.findViewById(R.id.tu);
        if (show) {
            titleText.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            recyclerView = view.findViewById(R.id.ol);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The result views start hidden and appear only through showResult.
     */
    private void initResultViews(View view) {
        resultTitle = view.findViewById(R.id.ui);
        resultTitle.setVisibility(View.GONE);
        resultSubtitle = view.findViewById(R.id.uj);
        resultSubtitle.setVisibility(View.GONE);
        doneButton = view.findViewById(R.id.uh);
        doneButton.setOnClickListener(this);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Informs the host before switching views. It touches the list, input and result fields, so it
     * needs a view built with showList or showReport set.
     */
    public void showResult(boolean isList, boolean isContent) {
        if (listener != null) {
            listener.onResultStateChanged(isList, isContent);
        }
        recyclerView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentEdit.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        resultTitle.setVisibility(View.VISIBLE);
        resultSubtitle.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the counter as length over 200 after every edit (42 characters shows "42/200") and
     * passes the text to the host. The watcher does not limit the input itself.
     */
    private void addTextWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                countText.setText(editable.length() + "/200");
                if (listener != null) {
                    listener.onContentChanged(editable);
                }
            }
        });
    }

    /**
     * The request is posted 100 ms later, so focus and the soft input are asked for after the view
     * has been attached.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                imm.showSoftInput(contentEdit, 0);
            }
        }, 100);
    }

    /**
     * Closes the soft keyboard through the edit field's window token, so it needs contentEdit to
     * be bound.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    /**
     * Clearing the listener lets the null checks skip callbacks that come after detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * isLast is true for the final row: with 5 reasons, tapping position 4 reports true.
     */
    @Override
    public void onReasonClick(int position) {
        reportType = reports.get(position).getTypeId();
        if (listener != null) {
            listener.onReportTypeChanged(position, position == reports.size() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.uh) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Parses the response JSON with Gson into TRReportEntry. Only code 1000 appends the reasons
     * and rebinds the adapter; any other code, or a null JSON body, leaves the grid empty.
     */
    private void fetchReports(final ReportAdapter adapter) {
        ServerApi.logoutUser(context, new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse apiResponse) {
                super.notifyAndPost(apiResponse);
                if (apiResponse.toJson() != null) {
                    String data = apiResponse.toJson().toString();
                    TRReportEntry reportEntry = new Gson().fromJson(data, TRReportEntry.class);
                    if (reportEntry.getCode() == 1000) {
                        reports.addAll(reportEntry.getData());
                        bindReports(adapter);
                    }
                }
            }

            @Override
            public void post(ApiResponse apiResponse) {
                super.post(apiResponse);
            }
        });
    }

    /**
     * The result screen appears before the request is sent. The callbacks only defer to
     * ItemNotifier, so this fragment does not react to the server's reply. If no form view exists,
     * an empty string is sent as text.
     */
    public void submitReportById(int id, long reasonType) {
        showResult(true, false);
        Context ctx = context;
        int reportId = reportType;
        EditText editText = contentEdit;
        ServerApi.sendMessage(ctx, id, reasonType, reportId, editText == null ? "" : StringUtils2.escapeUnicode(editText.getText().toString()), new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse apiResponse) {
                super.notifyAndPost(apiResponse);
            }

            @Override
            public void post(ApiResponse apiResponse) {
                super.post(apiResponse);
            }
        });
    }

    /**
     * Same as submitReportById but without a target id: it sends reportCategory with reportType
     * and the escaped text, and shows the result in content mode.
     */
    public void submitReportContent(String reportCategory) {
        showResult(false, true);
        Context ctx = context;
        int reportId = reportType;
        EditText editText = contentEdit;
        ServerApi.sendPrivateMessage(ctx, reportCategory, reportId, editText == null ? "" : StringUtils2.escapeUnicode(editText.getText().toString()), new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse apiResponse) {
                super.notifyAndPost(apiResponse);
            }

            @Override
            public void post(ApiResponse apiResponse) {
                super.post(apiResponse);
            }
        });
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface OnReportInteractionListener {
        void onReportTypeChanged(int position, boolean isLast);

        void onContentChanged(Editable editable);

        void onResultStateChanged(boolean isList, boolean isContent);
    }
}

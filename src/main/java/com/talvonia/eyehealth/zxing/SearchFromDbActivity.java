/*
 * Lets the user search the stored students of the current screening plan by part of a name and
 * pick one to hand back to the calling screen. A search click reads the trimmed input and the
 * current plan code, queries LitePal on a background thread, and posts either the no-result panel
 * or the filled adapter back to the main thread through mHandler. Tapping a result row calls
 * onClickShowDialog, which records the row position and shows a confirm dialog. Confirming stores
 * that row's model in DataCenter, sets RESULT_OK and finishes. selectedPosition is shared between
 * the row click and the confirm button, so it is set before the dialog appears.
 */
package com.talvonia.eyehealth.zxing;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.SearchStudentAdapter;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;

import java.util.List;

import org.litepal.LitePal;

public class SearchFromDbActivity extends BaseWrapperActivity implements View.OnClickListener, SearchStudentAdapter.OnItemClickListener {

    /**
     * Bound fields stay package-visible because the binding class assigns them directly on the
     * activity.
     */
    @BindView(R.id.et_input_txt)
    EditText etInput;
    @BindView(R.id.iv_search_result)
    ImageView ivSearchResult;
    @BindView(R.id.tv_search_result)
    TextView tvSearchResult;
    @BindView(R.id.rv_search_result)
    RecyclerView rvSearchResult;
    @BindView(R.id.rl_no_result)
    RelativeLayout rlNoResult;
    /**
     * Despite the rl_ id this is bound as a LinearLayout; it holds the result list and is always
     * shown opposite to rlNoResult.
     */
    @BindView(R.id.rl_search_result)
    LinearLayout llSearchResult;

    /**
     * Created in onInit on the main thread, so every Runnable posted to it runs there and may
     * touch views.
     */
    private Handler mHandler;
    private SearchStudentAdapter adapter;

    public static final int REQUESTCODE_ZX = 666;

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; this screen talks to LitePal and DataCenter directly.
        return null;
    }

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
       return R.layout.activity_search_from_db;
    }

    @Override
    public void onInit() {
        mHandler = new Handler();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSearchResult.setLayoutManager(manager);
        adapter = new SearchStudentAdapter(this);
        rvSearchResult.setAdapter(adapter);
        // Row taps come back through onClickShowDialog with the tapped position.
        adapter.setListener(this);
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    @OnClick({R.id.iv_icon_back, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_icon_back:
                finish();
                break;
            case R.id.tv_search:
                searchFromDb();
                break;
        }
    }


    private void searchFromDb() {
        final String  name = etInput.getText().toString().trim();
        // Blank or whitespace-only input does nothing, with no message shown.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        final String planCode = DataCenter.getInstance().getCurrentPlanCode();
        // Without a current plan the query could match nothing useful, so the user gets a toast
        // and the search stops.
        if (TextUtils.isEmpty(planCode)) {
            ToastUtils.showToast("筛查任务不存在");
            return;
        }

        // Database lookup runs off the UI thread; results are posted back via mHandler
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryFromDb(name, planCode);
            }
        }).start();
    }

    private void queryFromDb(String name,final String planCode) {
        // For name "li" and plan "P1" this runs planCode='P1' and studentName like '%li%', a
        // substring match; any % or _ typed by the user also acts as a wildcard.
        final List<ScreeningPlanInfoModel> modelList = LitePal.where("planCode=? and studentName like ?", planCode, "%" + name + "%").find(ScreeningPlanInfoModel.class);
        // A null or empty result swaps in the no-result image and text instead of the list.
        if (modelList == null || modelList.size() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    rlNoResult.setVisibility(View.VISIBLE);;
                    llSearchResult.setVisibility(View.GONE);
                    ivSearchResult.setImageResource(R.drawable.bg_no_search);
                    tvSearchResult.setText(getString(R.string.no_search_result));
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                   rlNoResult.setVisibility(View.GONE);
                   llSearchResult.setVisibility(View.VISIBLE);
                   // The adapter receives the whole query result, replacing any earlier search's
                   // rows.
                   adapter.setData(modelList);
                }
            });
        }
    }

    /**
     * Built lazily on the first row tap and reused for later taps.
     */
    private Dialog makeEnsureDialog;

    @Override
    public void onClick(View view) {
        // Handles the two dialog buttons, which are wired to this activity in showEnsureDialog.
        switch (view.getId()) {
            case R.id.btn_screen_cancel:
                if (makeEnsureDialog != null) {
                    makeEnsureDialog.dismiss();
                }
                break;
            case R.id.btn_screen_ensure:
                backToPrevious();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets the default cancelled result.
        finish();
    }

    private void backToPrevious() {
        // Uses the position saved by the most recent onClickShowDialog.
        DataCenter.getInstance().setStudentInfoWifiStyle(adapter.getModelByPosition(selectedPosition));
        // Returns the launching Intent itself as the result data; the chosen student travels
        // through DataCenter, not the Intent.
        setResult(RESULT_OK, getIntent());
        // The dialog is non-null here because this is reached only from its confirm button.
        makeEnsureDialog.dismiss();
        finish();
    }

    private int selectedPosition;

    @Override
    public void onClickShowDialog(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        showEnsureDialog();
    }

    private void showEnsureDialog() {
        // The dialog view is inflated and its buttons are wired only once.
        if (makeEnsureDialog == null) {
            makeEnsureDialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ensure_do_screen, null);
            makeEnsureDialog.setContentView(view);
            makeEnsureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            view.findViewById(R.id.btn_screen_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_screen_ensure).setOnClickListener(this);
            // Not cancelable, so back and outside taps leave it open; only the cancel button
            // closes it.
            makeEnsureDialog.setCancelable(false);
            makeEnsureDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Skips showing while the activity is finishing or when the dialog is already visible from
        // a repeated tap.
        if (!isFinishing() && !makeEnsureDialog.isShowing()) {
            makeEnsureDialog.show();
        }
    }
}

/*
 * Works out which check was asked for and finds the student, then opens a measuring screen through
 * toMeasure. The student is found one of two ways: SearchFromDbActivity is opened as soon as the
 * presenter is bound under link style 1, or the typed card number goes to
 * PhysiquePresenter.findStudent. toMeasure reads the machine name from DataCenter. Its diopter and
 * unsupported branches finish at once, while the vision chart is started for a result. When that
 * result returns OK under link style 1, saveVisionResult copies the chart's stored values into
 * DataCenter's plan model and saves it. The activity finishes either way.
 */
package com.talvonia.eyehealth.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brateria.visualchartcontrol.ConfigModel;
import com.brateria.visualchartcontrol.VisualChartControlMainActivity;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.util.SPUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.utils.CommonDateUtil;
import com.talvonia.eyehealth.diopter.DiopterMoTingActivity;
import com.talvonia.eyehealth.diopter.DiopterScreenActivity;
import com.talvonia.eyehealth.main.MainFragment;
import com.talvonia.eyehealth.physique.PhysiquePresenter;

import java.util.Map;

/**
 * Identifies the student to check ("TOWHICH": vision or diopter), then opens the chosen machine's
 * measuring screen. Link style WIFI: the plan's row, found by name; link style local: the card
 * number (what the student's code carries), looked up on the LAN server.
 */
public class ZxingCheckActivity extends BaseWrapperActivity implements IView {
    /**
     * Request code for the chart screen, kept apart from SearchFromDbActivity.REQUESTCODE_ZX so
     * onActivityResult can tell the two returns apart.
     */
    private static final int REQUESTCODE_VISION = 667;
    private int toWhich;
    private EditText etCardNo;
    private PhysiquePresenter presenter;

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_zxing_check;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onInit() {
        // A missing extra counts as a vision check; any value other than TO_EYES_ZXING gets the
        // diopter title.
        toWhich = getIntent().getIntExtra("TOWHICH", MainFragment.TO_EYES_ZXING);
        ((TextView) findViewById(R.id.title_tv_title)).setText(toWhich == MainFragment.TO_EYES_ZXING
                ? R.string.vision_check : R.string.diopter_screen);
        findViewById(R.id.title_tv_clear_data).setVisibility(View.GONE);
        findViewById(R.id.title_rl_icon_back).setOnClickListener(v -> finish());
        etCardNo = findViewById(R.id.et_card_no);
        presenter = new PhysiquePresenter(this);
        // Blank or space-only input stops at the hint toast. The lambda ignores the found student,
        // since toMeasure takes what it needs from DataCenter.
        findViewById(R.id.btn_check_student).setOnClickListener(v -> {
            String cardNo = etCardNo.getText().toString().trim();
            if (TextUtils.isEmpty(cardNo)) {
                ToastUtils.showToast(getString(R.string.hint_card_no));
                return;
            }
            presenter.findStudent(cardNo, student -> toMeasure());
        });
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {
        // Under link style 1 the card-number row is hidden and the search screen opens at once;
        // its result code then decides in onActivityResult whether to measure or close.
        if (SgApp.getCurrentLinkStyle() == 1) {
            findViewById(R.id.ll_card_no).setVisibility(View.GONE);
            startActivityForResult(new Intent(this, SearchFromDbActivity.class), SearchFromDbActivity.REQUESTCODE_ZX);
        }
    }

    /**
     * The measuring screen of the chosen machine; the vision machines without one stop here.
     */
    private void toMeasure() {
        String machine = DataCenter.getInstance().getCurrentScreenMachine();
        // Only a vision check on the networked chart machine opens the chart, addressed with the
        // value stored under MACHINE_IP. It is not finished here because its outcome arrives later
        // under REQUESTCODE_VISION.
        if (toWhich == MainFragment.TO_EYES_ZXING && TextUtils.equals(machine, getString(R.string.machine_vision_ip))) {
            startActivityForResult(new Intent(this, VisualChartControlMainActivity.class)
                    .putExtra(VisualChartControlMainActivity.IPADDRESS, SPUtils.getInstance().getString("MACHINE_IP")), REQUESTCODE_VISION);
        } else if (toWhich == MainFragment.TO_DIPOTER_ZXING) {
            // MainFragment lets only the refractometers through: MoTing has its own screen
            startActivity(new Intent(this, TextUtils.equals(machine, getString(R.string.machine_mo_ting))
                    ? DiopterMoTingActivity.class : DiopterScreenActivity.class));
            finish();
        } else {
            // A vision check on any other machine also lands here: the machine name is formatted
            // into the message and the activity closes.
            ToastUtils.showToast(String.format(getString(R.string.text_machine_no_screen), machine));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the search closes this screen without measuring.
        if (requestCode == SearchFromDbActivity.REQUESTCODE_ZX) {
            if (resultCode == RESULT_OK) {
                toMeasure();
            } else {
                finish();
            }
        } else if (requestCode == REQUESTCODE_VISION) {
            // The chart's values are saved only under link style 1; under other styles, or on
            // cancel, the activity just closes.
            if (resultCode == RESULT_OK && SgApp.getCurrentLinkStyle() == 1) {
                saveVisionResult();
            }
            finish();
        }
    }

    /**
     * The chart's four results into the student's plan row: numbers as vision, a bare-eye label
     * (such as "指数50") as the reason.
     */
    private void saveVisionResult() {
        // This is the shared model held by DataCenter, so the setters below change that object
        // before upgradeWithSave stores it.
        ScreeningPlanInfoModel model = DataCenter.getInstance().getPlanInfoModel();
        Map<String, String> result = ConfigModel.getVisualResult(this);
        model.setNakedVisionRight(vision(result.get("right_luo_yan")));
        model.setNakedVisionLeft(vision(result.get("left_luo_yan")));
        model.setCvaRight(vision(result.get("right_jiao_zheng")));
        model.setCvaLeft(vision(result.get("left_jiao_zheng")));
        // Glasses count as worn when at least one corrected value parsed as a number.
        model.setGlasses(model.getCvaRight() != null || model.getCvaLeft() != null ? 1 : 0);
        // The reason takes the raw right bare-eye text when it did not parse, else the raw left
        // text. For example, right "4.9" and left "指数50" give a null left vision and the reason
        // "指数50". When both fail, only the right text is kept.
        model.setVisionReason(model.getNakedVisionRight() == null ? result.get("right_luo_yan")
                : model.getNakedVisionLeft() == null ? result.get("left_luo_yan") : null);
        model.setVisionDeviceNo(DataCenter.getInstance().getDeviceType());
        model.setExaminator(DataCenter.getInstance().getUserData().getUser().getUsername());
        model.setVersionExamineDate(CommonDateUtil.getCurrentDate());
        model.setVersionStatus(1);
        ScreeningPlanInfoCrud.upgradeWithSave(model, ScreeningPlanInfoCrud.DIOPTER_NO_CHANGE, ScreeningPlanInfoCrud.VERSION_ADD);
        ToastUtils.showToast("提交数据成功");
    }

    /**
     * Non-numeric text or a missing key turns into null, which the callers treat as no numeric
     * value; Float.parseFloat throws NullPointerException on null.
     */
    private static Float vision(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    /**
     * The view is this activity, so there is no fragment to hand back.
     */
    @Override
    public Fragment getFragmentContext() {
        return null;
    }
}

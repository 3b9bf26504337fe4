/*
 * Records a caries check as a tooth chart in four quadrants, each with a row of tooth numbers and
 * two tappable rows, one for baby teeth and one for permanent teeth. onInit fills eight arrays of
 * CariesSelectData and wraps each one in a CariesSelectAdapter, which reports a tapped cell
 * through onClickShowDialog with its row type and position. The shared dialog's three buttons
 * arrive in onClick, which turns them into codes 3, 2 and 1 and passes them to handleSelect, and
 * handleSelect routes the code to the adapter of the stored row. selectedCount is kept by add,
 * minus and clearData, and it drives the "normal" indicator. When commit is tapped, prepareData
 * sends selectedCount together with the per-tooth codes it collects.
 */
package com.talvonia.eyehealth.physique.caries;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.CariesDigitAdapter;
import com.talvonia.eyehealth.adapter.CariesSelectAdapter;
import com.talvonia.eyehealth.common.entity.PhysiqueEntity;
import com.talvonia.eyehealth.common.utils.CutoutUtils;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity;
import com.talvonia.eyehealth.physique.PhysiquePresenter;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements View.OnClickListener for the dialog option views,
 * CariesSelectAdapter.OnItemClickListener for cell taps, and AutoSize's CustomAdapt for the
 * screen-size hooks below.
 */
public class CariesActivity extends PhysiqueCommonActivity  implements View.OnClickListener, CariesSelectAdapter.OnItemClickListener, CustomAdapt {

    /**
     * Four number rows, one per quadrant; onInit gives each one a CariesDigitAdapter over the
     * digits array of the same quadrant.
     */
    @BindView(R.id.rv_caries_left_up_digit_11_18)
    RecyclerView rvDigit_11_18;
    @BindView(R.id.rv_caries_left_down_digit_41_48)
    RecyclerView rvDigit_41_48;
    @BindView(R.id.rv_caries_right_up_digit_21_28)
    RecyclerView rvDigit_21_28;
    @BindView(R.id.rv_caries_right_down_digit_31_38)
    RecyclerView rvDigit_31_38;

    /**
     * The baby and permanent rows of each quadrant, eight in all; onInit gives each row its own
     * CariesSelectAdapter over the matching data array.
     */
    @BindView(R.id.rv_caries_baby_11_18)
    RecyclerView rvCaries_baby_11_18;
    @BindView(R.id.rv_caries_permanent_11_18)
    RecyclerView rvCaries_permanent_11_18;

    @BindView(R.id.rv_caries_baby_21_28)
    RecyclerView rvCaries_baby_21_28;
    @BindView(R.id.rv_caries_permanent_21_28)
    RecyclerView rvCaries_permanent_21_28;

    @BindView(R.id.rv_caries_baby_31_38)
    RecyclerView rvCaries_baby_31_38;
    @BindView(R.id.rv_caries_permanent_31_38)
    RecyclerView rvCaries_permanent_31_38;

    @BindView(R.id.rv_caries_baby_41_48)
    RecyclerView rvCaries_baby_41_48;
    @BindView(R.id.rv_caries_permanent_41_48)
    RecyclerView rvCaries_permanent_41_48;

    /**
     * ivNormal and llNormal together form the "normal" indicator. It shows the selected background
     * with a visible icon while no cell is marked, and the unselected background with a hidden
     * icon otherwise.
     */
    @BindView(R.id.iv_caries_normal_icon)
    ImageView ivNormal;
    @BindView(R.id.ll_caries_normal_icon)
    LinearLayout llNormal;

    /**
     * Created in onInit; the commit button hands the prepared entity to it.
     */
    private PhysiquePresenter presenter;

    /**
     * Built on the first cell tap and reused for every later tap.
     */
    private Dialog selectDialog;
    /**
     * Row type and position of the cell tapped last. They are stored because the dialog buttons
     * carry no cell data, so onClick reads them back to know which cell to update.
     */
    private int currentRvType, currentRvPosition;

    /**
     * Label order per row: 11–18 and 41–48 count down from 18 and 48, while 21–28 and 31–38 count
     * up. This is the same index order initData uses for the data arrays of each quadrant, so
     * label i sits above cell i.
     */
    private int[] digits_11_18 = {18,17,16,15,14,13,12,11};
    private int[] digits_21_28 = {21,22,23,24,25,26,27,28};
    private int[] digits_31_38 = {31,32,33,34,35,36,37,38};
    private int[] digits_41_48 = {48,47,46,45,44,43,42,41};

    /**
     * Eight cells per row, and index i holds the same tooth number as digits_11_18[i]. initData
     * fills the arrays, onInit hands them to the adapters, and clearData and prepareData read and
     * edit the elements in place.
     */
    private CariesSelectData[] _11_18_baby = new CariesSelectData[8];
    private CariesSelectData[] _11_18_permanent = new CariesSelectData[8];
    CariesSelectAdapter adapterBaby_11_18, adapterPermanent_11_18;

    private CariesSelectData[] _21_28_baby = new CariesSelectData[8];
    private CariesSelectData[] _21_28_permanent = new CariesSelectData[8];
    CariesSelectAdapter adapterBaby_21_28, adapterPermanent_21_28;

    private CariesSelectData[] _31_38_baby = new CariesSelectData[8];
    private CariesSelectData[] _31_38_permanent = new CariesSelectData[8];
    CariesSelectAdapter adapterBaby_31_38, adapterPermanent_31_38;

    private CariesSelectData[] _41_48_baby = new CariesSelectData[8];
    private CariesSelectData[] _41_48_permanent = new CariesSelectData[8];
    CariesSelectAdapter adapterBaby_41_48, adapterPermanent_41_48;

    /**
     * Number of cells currently marked across all eight rows. Zero means the normal indicator
     * shows its selected look.
     */
    private int selectedCount = 0;

    /**
     * 按 780x360 的设计尺寸计算适配基准宽度
     */
    @Override
    public float getSizeInDp() {
            // Fits a 780x360 design box into the usable area and returns the width in dp. Example:
            // a 2400x1080 screen with a 120 px navigation bar gives width 2280. The scales are
            // 1080/360 = 3 and 2280/780 ≈ 2.92, the smaller one wins, and the result is 780. On a
            // 2400x900 screen with no bar the scales are 2.5 and ≈3.08, giving 2400/2.5 = 960. So
            // the result is never below 780, and spare width becomes extra dp.
            int height = ScreenUtils.getScreenHeight();
            float width = ScreenUtils.getScreenWidth() - CutoutUtils.getNavigationBarHeight(this);
            return width / Math.min(height * 1f / 360f, 1f * width / 780f);
    }

    /**
     * 是否按照宽度进行等比例适配
     * 为 {@code true} 时, AutoSize 会将屏幕水平方向的像素数据转换为 dp 数据
     * 为 {@code false} 时, AutoSize 会将屏幕垂直方向的像素数据转换为 dp 数据
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * 是否横向屏幕
     */
    @Override
    public boolean isScreenLandscape() {
        return true;
    }

    /**
     * Counts one cell down. The indicator returns to its selected look only on the step that lands
     * exactly on zero; a call while the count is already zero takes it to -1 and leaves the views
     * alone.
     */
    public void minus(){
        selectedCount--;
        if(selectedCount == 0){
            // shape_tv_select_5 is the same drawable that onViewClicked applies when clearing, so
            // both paths leave the indicator looking alike.
            llNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_tv_select_5));
            ivNormal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The zero check runs before the increment, so the views change only on the step from 0 to 1.
     * INVISIBLE hides the icon but keeps its space in the layout.
     */
    public void add(){
        if(selectedCount == 0){
            llNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_tv_unselect_5));
            ivNormal.setVisibility(View.INVISIBLE);
        }
        selectedCount ++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
        设置全屏
        需要在setContentView之前调用
         */
        setFullScreenWithCutout();
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置全屏
     * 在Android 9.0及以上且有刘海时，设置 WindowManager.LayoutParams.layoutInDisplayCutoutMode
     * 并设置SYSTEM_UI_FLAG_FULLSCREEN、SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
     */
    protected void setFullScreenWithCutout() {
        //取消title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is set whether or not there is a notch. The cutout branch below runs
        // only on API 28 and above, where layoutInDisplayCutoutMode exists, and only when
        // CutoutUtils reports a notch.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean hasNotch = CutoutUtils.hasNotch(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasNotch) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the window lay out into the cutout area along the screen's short
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // The current visibility flags are read first and OR-ed with the new ones, so flags
            // already set on the decor view stay in place.
            int flags = window.getDecorView().getSystemUiVisibility();
            // 设置刘海屏：全屏开窗，全屏显示
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    @OnClick({R.id.ll_caries_normal_icon, R.id.title_rl_icon_back, R.id.title_tv_clear_data, R.id.btn_commit})
    public void onViewClicked(View view){
        switch (view.getId()){
            // Sends whatever prepareData builds, including the case with nothing marked, where
            // only the count of zero is filled in.
            case R.id.btn_commit:
                presenter.commit(prepareData());
                break;
            case R.id.ll_caries_normal_icon:
            case R.id.title_tv_clear_data:
                // A tap on the normal indicator while nothing is marked does nothing. Otherwise it
                // behaves like clear data: the indicator is reset and every cell is cleared.
                if(view.getId() == R.id.ll_caries_normal_icon){
                    if(selectedCount <= 0) {
                        break;
                    }
                }
                // The indicator is reset here directly rather than through minus, since clearData
                // sets selectedCount straight to zero.
                llNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_tv_select_5));
                ivNormal.setVisibility(View.VISIBLE);
                clearData();
                break;
            case R.id.title_rl_icon_back:
                finishActivity();
                break;
        }
    }

    /**
     * Resets every cell in all eight rows to unselected with type 0, but only when selectedCount
     * is positive. initData must have run first, because every array element is dereferenced.
     */
    private void clearData(){
        if(selectedCount > 0){
            selectedCount = 0;
            for (int i = 0; i < _11_18_baby.length; i++) {
                _11_18_baby[i].setSelected(false);
                _11_18_baby[i].setType(0);
            }
            for (int i = 0; i < _11_18_permanent.length; i++) {
                _11_18_permanent[i].setSelected(false);
                _11_18_permanent[i].setType(0);
            }

            for (int i = 0; i < _21_28_baby.length; i++) {
                _21_28_baby[i].setSelected(false);
                _21_28_baby[i].setType(0);
            }
            for (int i = 0; i < _21_28_permanent.length; i++) {
                _21_28_permanent[i].setSelected(false);
                _21_28_permanent[i].setType(0);
            }

            for (int i = 0; i < _31_38_baby.length; i++) {
                _31_38_baby[i].setSelected(false);
                _31_38_baby[i].setType(0);
            }
            for (int i = 0; i < _31_38_permanent.length; i++) {
                _31_38_permanent[i].setSelected(false);
                _31_38_permanent[i].setType(0);
            }

            for (int i = 0; i < _41_48_baby.length; i++) {
                _41_48_baby[i].setSelected(false);
                _41_48_baby[i].setType(0);
            }
            for (int i = 0; i < _41_48_permanent.length; i++) {
                _41_48_permanent[i].setSelected(false);
                _41_48_permanent[i].setType(0);
            }
        }
        // The adapters are notified even when nothing was reset, so all eight rows redraw from the
        // current arrays either way.
        adapterBaby_11_18.notifyDataSetChanged();
        adapterBaby_21_28.notifyDataSetChanged();
        adapterBaby_31_38.notifyDataSetChanged();
        adapterBaby_41_48.notifyDataSetChanged();

        adapterPermanent_11_18.notifyDataSetChanged();
        adapterPermanent_21_28.notifyDataSetChanged();
        adapterPermanent_31_38.notifyDataSetChanged();
        adapterPermanent_41_48.notifyDataSetChanged();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    /**
     * Builds the upload entity from the student's plan code and card number. The count is always
     * written. The per-tooth fields and the summary string are filled only when selectedCount is
     * positive; with no marked cells they stay unset.
     */
    private PhysiqueEntity prepareData(){
        PhysiqueEntity entity = new PhysiqueEntity(4, student.getPlanCode(), student.getCardNo());
        //填写蛀牙龋齿数量，上传该数据
        entity.setSick_tooth_num(selectedCount);

        // Each tooth field reads the array slot holding that tooth. In the 11_18 arrays index i
        // holds tooth 18 - i, so index 7 is tooth 11 and index 3 is tooth 15. The baby row is read
        // only at indexes 7 down to 3, the positions initData marks with true.
        if(selectedCount > 0){
            /*
            填写蛀牙部分
            */
            //上右 乳牙
            if(_11_18_baby[7].isSelected()) {
                entity.setToprightBabytooth11(_11_18_baby[7].getTypeStr());
            }
            if(_11_18_baby[6].isSelected()) {
                entity.setToprightBabytooth12(_11_18_baby[6].getTypeStr());
            }
            if(_11_18_baby[5].isSelected()) {
                entity.setToprightBabytooth13(_11_18_baby[5].getTypeStr());
            }
            if(_11_18_baby[4].isSelected()) {
                entity.setToprightBabytooth14(_11_18_baby[4].getTypeStr());
            }
            if(_11_18_baby[3].isSelected()) {
                entity.setToprightBabytooth15(_11_18_baby[3].getTypeStr());
            }
            //上右 恒牙
            if(_11_18_permanent[7].isSelected()) {
                entity.setToprightPermanentTooth11(_11_18_permanent[7].getTypeStr());
            }
            if(_11_18_permanent[6].isSelected()) {
                entity.setToprightPermanentTooth12(_11_18_permanent[6].getTypeStr());
            }
            if(_11_18_permanent[5].isSelected()) {
                entity.setToprightPermanentTooth13(_11_18_permanent[5].getTypeStr());
            }
            if(_11_18_permanent[4].isSelected()) {
                entity.setToprightPermanentTooth14(_11_18_permanent[4].getTypeStr());
            }
            if(_11_18_permanent[3].isSelected()) {
                entity.setToprightPermanentTooth15(_11_18_permanent[3].getTypeStr());
            }
            if(_11_18_permanent[2].isSelected()) {
                entity.setToprightPermanentTooth16(_11_18_permanent[2].getTypeStr());
            }
            if(_11_18_permanent[1].isSelected()) {
                entity.setToprightPermanentTooth17(_11_18_permanent[1].getTypeStr());
            }
            // Index 0 holds tooth 18, the last permanent tooth of this row.
            if(_11_18_permanent[0].isSelected()){
                entity.setToprightPermanentTooth18(_11_18_permanent[0].getTypeStr());
            }


            //下右 乳牙
            if(_41_48_baby[7].isSelected()) {
                // The 41_48 arrays also run downward: index i holds tooth 48 - i. Index 7 maps to
                // tooth 41, and the baby fields cover indexes 7 down to 3, which are teeth 41 to
                // 45.
                entity.setBottomrightBabytooth41(_41_48_baby[7].getTypeStr());
            }
            if(_41_48_baby[6].isSelected()) {
                entity.setBottomrightBabytooth42(_41_48_baby[6].getTypeStr());
            }
            if(_41_48_baby[5].isSelected()) {
                entity.setBottomrightBabytooth43(_41_48_baby[5].getTypeStr());
            }
            if(_41_48_baby[4].isSelected()) {
                entity.setBottomrightBabytooth44(_41_48_baby[4].getTypeStr());
            }
            if(_41_48_baby[3].isSelected()) {
                entity.setBottomrightBabytooth45(_41_48_baby[3].getTypeStr());
            }

            //下右 恒牙
            if(_41_48_permanent[7].isSelected()) {
                entity.setBottomrightPermanentTooth41(_41_48_permanent[7].getTypeStr());
            }
            if(_41_48_permanent[6].isSelected()) {
                entity.setBottomrightPermanentTooth42(_41_48_permanent[6].getTypeStr());
            }
            if(_41_48_permanent[5].isSelected()) {
                entity.setBottomrightPermanentTooth43(_41_48_permanent[5].getTypeStr());
            }
            if(_41_48_permanent[4].isSelected()) {
                entity.setBottomrightPermanentTooth44(_41_48_permanent[4].getTypeStr());
            }
            if(_41_48_permanent[3].isSelected()) {
                entity.setBottomrightPermanentTooth45(_41_48_permanent[3].getTypeStr());
            }
            if(_41_48_permanent[2].isSelected()) {
                entity.setBottomrightPermanentTooth46(_41_48_permanent[2].getTypeStr());
            }
            if(_41_48_permanent[1].isSelected()) {
                entity.setBottomrightPermanentTooth47(_41_48_permanent[1].getTypeStr());
            }
            // Index 0 holds tooth 48.
            if(_41_48_permanent[0].isSelected()){
                entity.setBottomrightPermanentTooth48(_41_48_permanent[0].getTypeStr());
            }

            //上左 乳牙
            if(_21_28_baby[0].isSelected()) {
                // The 21_28 arrays run upward: index i holds tooth 21 + i. Index 0 maps to tooth
                // 21, and the baby fields cover indexes 0 to 4, which are teeth 21 to 25, matching
                // the i < 5 rule in initData.
                entity.setTopleftBabytooth21(_21_28_baby[0].getTypeStr());
            }
            if(_21_28_baby[1].isSelected()) {
                entity.setTopleftBabytooth22(_21_28_baby[1].getTypeStr());
            }
            if(_21_28_baby[2].isSelected()) {
                entity.setTopleftBabytooth23(_21_28_baby[2].getTypeStr());
            }
            if(_21_28_baby[3].isSelected()) {
                entity.setTopleftBabytooth24(_21_28_baby[3].getTypeStr());
            }
            if(_21_28_baby[4].isSelected()) {
                entity.setTopleftBabytooth25(_21_28_baby[4].getTypeStr());
            }

            //上左 恒牙
            if(_21_28_permanent[0].isSelected()) {
                entity.setTopleftPermanentTooth21(_21_28_permanent[0].getTypeStr());
            }
            if(_21_28_permanent[1].isSelected()) {
                entity.setTopleftPermanentTooth22(_21_28_permanent[1].getTypeStr());
            }
            if(_21_28_permanent[2].isSelected()) {
                entity.setTopleftPermanentTooth23(_21_28_permanent[2].getTypeStr());
            }
            if(_21_28_permanent[3].isSelected()) {
                entity.setTopleftPermanentTooth24(_21_28_permanent[3].getTypeStr());
            }
            if(_21_28_permanent[4].isSelected()) {
                entity.setTopleftPermanentTooth25(_21_28_permanent[4].getTypeStr());
            }
            if(_21_28_permanent[5].isSelected()) {
                entity.setTopleftPermanentTooth26(_21_28_permanent[5].getTypeStr());
            }
            if(_21_28_permanent[6].isSelected()) {
                entity.setTopleftPermanentTooth27(_21_28_permanent[6].getTypeStr());
            }
            // Index 7 holds tooth 28.
            if(_21_28_permanent[7].isSelected()) {
                entity.setTopleftPermanentTooth28(_21_28_permanent[7].getTypeStr());
            }


            //下左 乳牙
            if(_31_38_baby[0].isSelected()) {
                // Same upward layout as 21_28: index i holds tooth 31 + i, so the baby fields
                // cover teeth 31 to 35.
                entity.setBottomleftBabytooth31(_31_38_baby[0].getTypeStr());
            }
            if(_31_38_baby[1].isSelected()) {
                entity.setBottomleftBabytooth32(_31_38_baby[1].getTypeStr());
            }
            if(_31_38_baby[2].isSelected()) {
                entity.setBottomleftBabytooth33(_31_38_baby[2].getTypeStr());
            }
            if(_31_38_baby[3].isSelected()) {
                entity.setBottomleftBabytooth34(_31_38_baby[3].getTypeStr());
            }
            if(_31_38_baby[4].isSelected()) {
                entity.setBottomleftBabytooth35(_31_38_baby[4].getTypeStr());
            }

            //下左 恒牙
            if(_31_38_permanent[0].isSelected()) {
                entity.setBottomleftPermanentTooth31(_31_38_permanent[0].getTypeStr());
            }
            if(_31_38_permanent[1].isSelected()) {
                entity.setBottomleftPermanentTooth32(_31_38_permanent[1].getTypeStr());
            }
            if(_31_38_permanent[2].isSelected()) {
                entity.setBottomleftPermanentTooth33(_31_38_permanent[2].getTypeStr());
            }
            if(_31_38_permanent[3].isSelected()) {
                entity.setBottomleftPermanentTooth34(_31_38_permanent[3].getTypeStr());
            }
            if(_31_38_permanent[4].isSelected()) {
                entity.setBottomleftPermanentTooth35(_31_38_permanent[4].getTypeStr());
            }
            if(_31_38_permanent[5].isSelected()) {
                entity.setBottomleftPermanentTooth36(_31_38_permanent[5].getTypeStr());
            }
            if(_31_38_permanent[6].isSelected()) {
                entity.setBottomleftPermanentTooth37(_31_38_permanent[6].getTypeStr());
            }
            // Index 7 holds tooth 38.
            if(_31_38_permanent[7].isSelected()) {
                entity.setBottomleftPermanentTooth38(_31_38_permanent[7].getTypeStr());
            }

            /*
            汇总所有蛀牙状况，以逗号分隔
             */
            StringBuilder sickTooth = new StringBuilder();
            // The summary visits the rows in this order: 11_18 baby, 11_18 permanent, 21_28,
            // 31_38, then 41_48, baby before permanent each time. Within a row it follows array
            // index, so the 11_18 and 41_48 rows list from the higher tooth number down. Each
            // marked cell adds its type string and a comma.
            for (int i = 0; i < _11_18_baby.length; i++){
                if(_11_18_baby[i].isSelected()){
                    sickTooth.append(_11_18_baby[i].getTypeStr()).append(",");
                }
            }
            for (int i = 0; i < _11_18_permanent.length; i++){
                if(_11_18_permanent[i].isSelected()){
                    sickTooth.append(_11_18_permanent[i].getTypeStr()).append(",");
                }
            }

            for (int i = 0; i < _21_28_baby.length; i++){
                if(_21_28_baby[i].isSelected()){
                    sickTooth.append(_21_28_baby[i].getTypeStr()).append(",");
                }
            }
            for (int i = 0; i < _21_28_permanent.length; i++){
                if(_21_28_permanent[i].isSelected()){
                    sickTooth.append(_21_28_permanent[i].getTypeStr()).append(",");
                }
            }

            for (int i = 0; i < _31_38_baby.length; i++){
                if(_31_38_baby[i].isSelected()){
                    sickTooth.append(_31_38_baby[i].getTypeStr()).append(",");
                }
            }
            for (int i = 0; i < _31_38_permanent.length; i++){
                if(_31_38_permanent[i].isSelected()){
                    sickTooth.append(_31_38_permanent[i].getTypeStr()).append(",");
                }
            }

            for (int i = 0; i < _41_48_baby.length; i++){
                if(_41_48_baby[i].isSelected()){
                    sickTooth.append(_41_48_baby[i].getTypeStr()).append(",");
                }
            }
            for (int i = 0; i < _41_48_permanent.length; i++){
                if(_41_48_permanent[i].isSelected()){
                    sickTooth.append(_41_48_permanent[i].getTypeStr()).append(",");
                }
            }

            // Drops the trailing comma. For example, two marked cells with type strings x and y
            // build "x,y," and end as "x,y".
            if(sickTooth.length() > 1) {
                sickTooth.deleteCharAt(sickTooth.length() - 1);
            }
            //传入蛀牙状况
            entity.setSickTooth(sickTooth.toString());
        }
        return entity;
    }

    @Override
    public void onInit() {
        // initData runs first because the adapters created below are built over these arrays and
        // would otherwise hold empty slots.
        initData();

        presenter = new PhysiquePresenter(this);

        tvTitle.setText(getResources().getText(R.string.caries_check));

        //设置digitRv
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDigit_11_18.setLayoutManager(manager1);
        rvDigit_11_18.setAdapter(new CariesDigitAdapter(digits_11_18));

        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDigit_21_28.setLayoutManager(manager2);
        rvDigit_21_28.setAdapter(new CariesDigitAdapter(digits_21_28));

        LinearLayoutManager manager3 = new LinearLayoutManager(this);
        manager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDigit_31_38.setLayoutManager(manager3);
        rvDigit_31_38.setAdapter(new CariesDigitAdapter(digits_31_38));

        LinearLayoutManager manager4 = new LinearLayoutManager(this);
        manager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDigit_41_48.setLayoutManager(manager4);
        rvDigit_41_48.setAdapter(new CariesDigitAdapter(digits_41_48));

        //设置baby_11_18
        LinearLayoutManager manager_baby_11_18 = new LinearLayoutManager(this);
        manager_baby_11_18.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_baby_11_18.setLayoutManager(manager_baby_11_18);
        // The first constructor argument is the rvId that comes back through onClickShowDialog.
        // The TYPE_* values must stay in step with the cases in handleSelect.
        adapterBaby_11_18 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_11_18_BABY, _11_18_baby);
        adapterBaby_11_18.setListener(this);
        // Gives the adapter a reference back to this activity, whose add and minus methods are
        // public.
        adapterBaby_11_18.activity = this;
        rvCaries_baby_11_18.setAdapter(adapterBaby_11_18);

        //设置permanent_11_18
        LinearLayoutManager manager_permanent_11_18 = new LinearLayoutManager(this);
        manager_permanent_11_18.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_permanent_11_18.setLayoutManager(manager_permanent_11_18);
        adapterPermanent_11_18 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_11_18_PERMANENT, _11_18_permanent);
        adapterPermanent_11_18.setListener(this);
        adapterPermanent_11_18.activity = this;
        rvCaries_permanent_11_18.setAdapter(adapterPermanent_11_18);

        //设置baby_21_28
        LinearLayoutManager manager_baby_21_28 = new LinearLayoutManager(this);
        manager_baby_21_28.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_baby_21_28.setLayoutManager(manager_baby_21_28);
        adapterBaby_21_28 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_21_28_BABY, _21_28_baby);
        adapterBaby_21_28.setListener(this);
        adapterBaby_21_28.activity = this;
        rvCaries_baby_21_28.setAdapter(adapterBaby_21_28);

        //设置permanent_21_28
        LinearLayoutManager manager_permanent_21_28 = new LinearLayoutManager(this);
        manager_permanent_21_28.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_permanent_21_28.setLayoutManager(manager_permanent_21_28);
        adapterPermanent_21_28 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_21_28_PERMANENT, _21_28_permanent);
        adapterPermanent_21_28.setListener(this);
        adapterPermanent_21_28.activity = this;
        rvCaries_permanent_21_28.setAdapter(adapterPermanent_21_28);

        //设置baby_31_38
        LinearLayoutManager manager_baby_31_38 = new LinearLayoutManager(this);
        manager_baby_31_38.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_baby_31_38.setLayoutManager(manager_baby_31_38);
        adapterBaby_31_38 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_31_38_BABY, _31_38_baby);
        adapterBaby_31_38.setListener(this);
        adapterBaby_31_38.activity = this;
        rvCaries_baby_31_38.setAdapter(adapterBaby_31_38);

        //设置permanent_31_38
        LinearLayoutManager manager_permanent_31_38 = new LinearLayoutManager(this);
        manager_permanent_31_38.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_permanent_31_38.setLayoutManager(manager_permanent_31_38);
        adapterPermanent_31_38 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_31_38_PERMANENT, _31_38_permanent);
        adapterPermanent_31_38.setListener(this);
        adapterPermanent_31_38.activity = this;
        rvCaries_permanent_31_38.setAdapter(adapterPermanent_31_38);

        //设置baby_41_48
        LinearLayoutManager manager_baby_41_48 = new LinearLayoutManager(this);
        manager_baby_41_48.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_baby_41_48.setLayoutManager(manager_baby_41_48);
        adapterBaby_41_48 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_41_48_BABY, _41_48_baby);
        adapterBaby_41_48.setListener(this);
        adapterBaby_41_48.activity = this;
        rvCaries_baby_41_48.setAdapter(adapterBaby_41_48);

        //设置permanent_41_48
        LinearLayoutManager manager_permanent_41_48 = new LinearLayoutManager(this);
        manager_permanent_41_48.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCaries_permanent_41_48.setLayoutManager(manager_permanent_41_48);
        adapterPermanent_41_48 = new CariesSelectAdapter(CariesSelectAdapter.TYPE_41_48_PERMANENT, _41_48_permanent);
        adapterPermanent_41_48.setListener(this);
        adapterPermanent_41_48.activity = this;
        rvCaries_permanent_41_48.setAdapter(adapterPermanent_41_48);

        //两个adapter互相通知变化
        adapterBaby_11_18.setBindAdapter(adapterPermanent_11_18);
        adapterBaby_21_28.setBindAdapter(adapterPermanent_21_28);
        adapterBaby_31_38.setBindAdapter(adapterPermanent_31_38);
        adapterBaby_41_48.setBindAdapter(adapterPermanent_41_48);

        adapterPermanent_11_18.setBindAdapter(adapterBaby_11_18);
        adapterPermanent_21_28.setBindAdapter(adapterBaby_21_28);
        adapterPermanent_31_38.setBindAdapter(adapterBaby_31_38);
        adapterPermanent_41_48.setBindAdapter(adapterBaby_41_48);
    }

    /**
     * The first argument is the tooth number, in the same order as the digits arrays. The third is
     * true for baby rows and false for permanent rows. The second is true at every permanent
     * position, but in baby rows only at the five positions prepareData reads: i > 2 in the
     * downward rows (teeth 15–11 and 45–41) and i < 5 in the upward rows (teeth 21–25 and 31–35).
     */
    private void initData(){
        for (int i = 0; i < _11_18_baby.length; i++) {
            // Example: i = 0 gives tooth 18 with false, and i = 3 gives tooth 15 with true.
            _11_18_baby[i] = new CariesSelectData(18 - i, i > 2, true);
        }
        for (int i = 0; i < _11_18_permanent.length; i++) {
            _11_18_permanent[i] = new CariesSelectData(18 - i, true, false);
        }

        for (int i = 0; i < _21_28_baby.length; i++) {
            _21_28_baby[i] = new CariesSelectData(21 + i, i<5, true);
        }
        for (int i = 0; i < _21_28_permanent.length; i++) {
            _21_28_permanent[i] = new CariesSelectData(21 + i, true, false);
        }

        for (int i = 0; i < _31_38_baby.length; i++) {
            _31_38_baby[i] = new CariesSelectData(31 + i, i<5, true);
        }
        for (int i = 0; i < _31_38_permanent.length; i++) {
            _31_38_permanent[i] = new CariesSelectData(31 + i, true, false);
        }

        for (int i = 0; i < _41_48_baby.length; i++) {
            _41_48_baby[i] = new CariesSelectData(48 - i, i > 2, true);
        }
        for (int i = 0; i < _11_18_permanent.length; i++) {
            _41_48_permanent[i] = new CariesSelectData(48 - i, true, false);
        }
    }

    @Override
    public void onClickShowDialog(int rvId, int position) {
        //rvId: 1,2 ——> 左上；3,4 —— >右上；5,6 ——> 右下；7,8 ——> 左下
        currentRvType = rvId;
        // The tapped cell is saved before the dialog shows. If the dialog is closed by a touch
        // outside it, these values stay in place until the next tap overwrites them, and nothing
        // is applied.
        currentRvPosition = position;
        // The dialog and its listeners are built on the first tap only; later taps just show the
        // same dialog again.
        if(selectDialog == null){
            selectDialog = new Dialog(this);

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_caries, null);
            selectDialog.setContentView(dialogView);
            // A transparent window background means only the inflated layout's own drawing is
            // visible.
            selectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // All three option views report to this activity's onClick, which tells them apart by
            // view id.
            dialogView.findViewById(R.id.dialog_caries_select_tv_f).setOnClickListener(this);
            dialogView.findViewById(R.id.dialog_caries_select_tv_m).setOnClickListener(this);
            dialogView.findViewById(R.id.dialog_caries_select_tv_d).setOnClickListener(this);

            selectDialog.setCanceledOnTouchOutside(true);

            getWindow().setGravity(Gravity.CENTER);
        }
        if(selectDialog != null) {
            selectDialog.show();
        }
    }

    /**
     * Closes the dialog first, then passes the code to setSelect on the adapter whose row type
     * equals rvId. An rvId that matches no case only closes the dialog.
     */
    private void handleSelect(int rvId , int position, int select){//select: 1 D 2 M 3 F
        dismissDialog(selectDialog);
        switch (rvId){
            case CariesSelectAdapter.TYPE_11_18_BABY:
                adapterBaby_11_18.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_11_18_PERMANENT:
                adapterPermanent_11_18.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_21_28_BABY:
                adapterBaby_21_28.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_21_28_PERMANENT:
                adapterPermanent_21_28.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_31_38_BABY:
                adapterBaby_31_38.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_31_38_PERMANENT:
                adapterPermanent_31_38.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_41_48_BABY:
                adapterBaby_41_48.setSelect(position, select);
                break;
            case CariesSelectAdapter.TYPE_41_48_PERMANENT:
                adapterPermanent_41_48.setSelect(position, select);
                break;
        }
    }

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        // Layout resource for this screen; it must contain every view id bound above and used in
        // onViewClicked.
        return R.layout.activity_caries;
    }

    @Override
    public void onClick(View v) {
        // Handles only the three dialog options, mapping F, M and D to 3, 2 and 1 as noted on
        // handleSelect. Each call applies to the row and position saved by the latest
        // onClickShowDialog.
        switch (v.getId()) {
            case R.id.dialog_caries_select_tv_f:
                handleSelect(currentRvType, currentRvPosition, 3);
                break;
            case R.id.dialog_caries_select_tv_m:
                handleSelect(currentRvType, currentRvPosition, 2);
                break;
            case R.id.dialog_caries_select_tv_d:
                handleSelect(currentRvType, currentRvPosition, 1);
                break;
        }
    }
}

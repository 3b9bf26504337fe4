/*
 * Lets the user identify a student by card number, mark the medical-history items, and open the
 * caries check for that student. A search goes through PhysiquePresenter.findStudent, which stores
 * the student in DataCenter and calls onStudent here. onStudent sets student and the header, and
 * only after that does the caries button start CariesActivity.
 */
package com.talvonia.eyehealth.physique;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.SelectMedicalHistoryAdapter;
import com.talvonia.eyehealth.common.entity.StudentInfo;
import com.talvonia.eyehealth.physique.caries.CariesActivity;

import java.util.ArrayList;

/**
 * Entry of the physique check (link style local): the user types the card number a student's QR
 * code carries, the LAN server names the student, the medical-history items are answered yes or
 * no, and the caries check opens for that student.
 */
public class PhysiqueDispatcherActivity extends PhysiqueCommonActivity implements PhysiquePresenter.StudentCallBack {

    @BindView(R.id.et_physique_card_no)
    EditText etCardNo;
    @BindView(R.id.tv_physique_class)
    TextView tvClass;
    @BindView(R.id.rv_medical_history)
    RecyclerView rvMedicalHistory;

    /**
     * Built in onInit rather than returned from getPresenter, which gives the base class null.
     */
    private PhysiquePresenter presenter;
    /**
     * Holds one entry per string-array item, all starting unselected; the adapter is given this
     * same list.
     */
    private ArrayList<SelectMedicalHistoryAdapter.MedicalHistory> medicalHistories = new ArrayList<>();

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_physique_dispatcher;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    @Override
    public void onInit() {
        tvTitle.setText(getResources().getText(R.string.physique_check));
        findViewById(R.id.title_tv_clear_data).setVisibility(View.GONE);
        // The student is identified anew on this screen, not taken over from an earlier one.
        student = null;
        // Passes this activity both as the IView that shows messages and as the StudentCallBack
        // that receives the result.
        presenter = new PhysiquePresenter(this);

        for (String item : getResources().getStringArray(R.array.physique_medical_history_items)) {
            medicalHistories.add(new SelectMedicalHistoryAdapter.MedicalHistory(item, false));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMedicalHistory.setLayoutManager(manager);
        rvMedicalHistory.setAdapter(new SelectMedicalHistoryAdapter(this, medicalHistories));
    }

    @OnClick({R.id.title_rl_icon_back, R.id.btn_physique_search, R.id.btn_to_caries})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_rl_icon_back:
                finishActivity();
                break;
            case R.id.btn_physique_search:
                // Trimmed, so input of only spaces counts as empty and sends no request; for
                // example, " 1024 " is looked up as "1024".
                String cardNo = etCardNo.getText().toString().trim();
                if (TextUtils.isEmpty(cardNo)) {
                    showMessage(getResources().getString(R.string.physique_hint_card_no));
                    break;
                }
                // On success the answer arrives later through onStudent. A failure only shows a
                // message and leaves any earlier student in place.
                presenter.findStudent(cardNo, this);
                break;
            case R.id.btn_to_caries:
                // The caries screen takes the student DataCenter holds, which findStudent stored.
                if (student == null) {
                    showMessage(getResources().getString(R.string.physique_find_student_first));
                    break;
                }
                // Nothing is put in the Intent. CariesActivity's base class reads the student from
                // DataCenter in onCreate when the link style is not 1.
                startActivity(new Intent(this, CariesActivity.class));
                break;
        }
    }

    @Override
    public void onStudent(StudentInfo student) {
        // Replaces any earlier student, so a second search switches the caries target.
        this.student = student;
        showStudent();
        // School and class are joined by one space: "A" and "B" show as "A B".
        tvClass.setText(student.getSchoolName() + " " + student.getClassName());
    }
}

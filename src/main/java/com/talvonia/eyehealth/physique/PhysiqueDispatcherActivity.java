package com.talvonia.eyehealth.physique;

import androidx.appcompat.app.AppCompatActivity;

public class PhysiqueDispatcherActivity extends AppCompatActivity {
}

package com.talvonia.eyehealth.zxing;

import androidx.appcompat.app.AppCompatActivity;

public class ZxingCheckActivity extends AppCompatActivity {
}

package com.talvonia.eyehealth.diopter;

import androidx.appcompat.app.AppCompatActivity;

public class DiopterScreenActivity extends AppCompatActivity {
}

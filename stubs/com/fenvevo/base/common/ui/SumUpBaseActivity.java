// Stand-in for the vendor's base activity of its screens (a plain AppCompatActivity).
package com.fenvevo.base.common.ui;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SumUpBaseActivity extends AppCompatActivity {
}

package com.norlavan.screenmirroring;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It gives the app-open ad its chance, then opens the home screen and closes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.getInstance().showAdIfAvailable(this, new Application.OnShowAdCompleteListener() {
            @Override
            public void onShowAdComplete() {
                startActivity(MainActivity.getStartIntent(SplashActivity.this));
                finish();
            }
        });
    }
}

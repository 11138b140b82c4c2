package com.example.littleGame;

import android.os.Bundle;

import com.example.littleGame.ui.AgreeMentDialog;

/**
 * The user agreement screen: the AgreeMentDialog is the whole screen. Once the permission answer
 * arrives, or nothing needed asking, it returns RESULT_OK to MainGameActivity.
 */
public class PermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreeMentDialog dialog = new AgreeMentDialog(this);
        dialog.show();
    }

    @Override
    public void checkAndRequestPermissions() {
        super.checkAndRequestPermissions();
        // 已拥有所有权限: nothing was requested, so no answer will come.
        if (mNeedRequestPMSList.isEmpty()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        setResult(RESULT_OK);
        finish();
    }
}

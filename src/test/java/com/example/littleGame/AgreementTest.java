/*
 * Robolectric tests of the first-launch agreement and permission gate. gate() launches
 * MainGameActivity, checks it started PermissionActivity for result with code 0x2021 and builds
 * that screen; answer() feeds a permission result back, returns RESULT_OK to the main screen and
 * waits for its game page. The tests cover both agreement pages, the two confirm steps and the
 * login and ad start that follow, a quit that saves nothing, and already granted permissions.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.littleGame.model.PersistenceData;
import com.yywl.Bunnytown.R;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.service.SDKConfig;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AgreementTest extends AppTest {
    /**
     * Set by gate() and read by answer(), so answer must follow a gate call in the same test.
     */
    private MainGameActivity mMain;
    private ShadowActivity.IntentForResult mGate;

    /** Launches the main screen and opens the agreement screen it asks for (null when it asks for none). */
    private PermissionActivity gate() {
        mMain = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        mGate = shadowOf(mMain).getNextStartedActivityForResult();
        // No activity started for result means the main screen skipped the gate.
        if (mGate == null) return null;
        assertEquals(0x2021, mGate.requestCode);
        assertEquals(PermissionActivity.class.getName(), mGate.intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, mGate.intent).setup().get();
    }

    /** Answers the permission request; the main screen gets the result and goes on. */
    private void answer(PermissionActivity gate, int result) {
        // Every asked permission gets the same result: 0 is PERMISSION_GRANTED, -1
        // PERMISSION_DENIED.
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        gate.onRequestPermissionsResult(100, asked, results);
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        // Robolectric does not route the result back itself, so it is delivered to the main screen
        // by hand.
        shadowOf(mMain).receiveResult(mGate.intent, Activity.RESULT_OK, null);
        while (shadowOf(mMain).getNextStartedActivityForResult() != null) ;
        while (shadowOf(mMain).getNextStartedActivity() != null) ;
        // The game page loads only after the gate, so a loaded URL shows the main screen went on.
        waitFor(() -> loadedUrl(mMain.findViewById(R.id.webview)) != null);
    }

    @Test
    public void firstLaunchShowsAgreementThenGoesOn() {
        PermissionActivity gate = gate();
        idle();
        // Before agreement the game page has not loaded and no ad SDK init was logged.
        assertNull(loadedUrl(mMain.findViewById(R.id.webview)));
        assertEquals(0, adSdk("initSdk", SDKConfig.VIVOAD_APPID));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] pages = {SDKConfig.PROTOCOL_SERVICE, SDKConfig.PROTOCOL_PRIVATET};
        for (int type = 1; type <= 2; type++) {
            // type 1 clicks the user-agreement link and expects pages[0], type 2 the privacy link
            // and pages[1].
            dialog.findViewById(type == 1 ? R.id.text_user : R.id.text_private).performClick();
            Intent page = shadowOf(gate).getNextStartedActivity();
            assertEquals(type, page.getIntExtra("protocolType", 0));
            Activity shown = Robolectric.buildActivity(ProtocolWebViewActivity.class, page).setup().get();
            // The activity's WebView is its content view, so it is the first child of
            // android.R.id.content.
            WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[type - 1], shadowOf(web).getLastLoadedUrl());
        }
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(PersistenceData.getInstance().isConfirmUserAgreement());
        // The first confirm saves the agreement and shows a second step whose confirm2_button
        // closes the dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xieyi_next).getVisibility());
        dialog.findViewById(R.id.confirm2_button).performClick();
        assertFalse(dialog.isShowing());
        answer(gate, 0);
        // Exactly one login post, and one ad init naming the video, interstitial and splash ids,
        // once the gate is passed.
        assertEquals(1, server.posted("/api.php?act=yykj_login_android").size());
        assertEquals(1, adSdk("initArgs[" + SDKConfig.VIVOAD_VIDEO + ", " + SDKConfig.VIVOAD_INTERSTITIAL, SDKConfig.VIVOAD_SPLASH_LAND));
        assertEquals(1, adSdk("initSdk", SDKConfig.VIVOAD_APPID));
    }

    /** Counts the calls the ad SDK stand-in logged that start with call and name the id. */
    private static long adSdk(String call, String id) {
        return ShadowLog.getLogsForTag("VivoAdHelper").stream().filter(l -> l.msg.startsWith(call) && l.msg.contains(id)).count();
    }

    @Test
    public void quitSavesNothingAndARefusalHoldsTheGateFor48Hours() {
        PermissionActivity gate = gate();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_quit).performClick();
        // Quit, then every permission denied.
        answer(gate, -1);
        assertFalse(PersistenceData.getInstance().isConfirmUserAgreement());

        // Right after the refusal a new launch does not open the gate.
        assertNull(gate());
        // Backdating the stored request time by 49 hours, past the 48-hour hold, makes the next
        // launch show the gate again.
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit()
                .putLong("request_permissions_time", System.currentTimeMillis() - 49L * 3600 * 1000).commit();
        assertNotNull(gate());
    }

    @Test
    public void grantedPermissionsNeedNoAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity gate = gate();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm2_button).performClick();
        // With permissions already granted, confirming asks for none and the gate finishes at once
        // with RESULT_OK.
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }
}

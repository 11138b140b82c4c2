/*
 * Runs the app's first launch end to end in Robolectric: it starts GameServer, builds
 * MainGameActivity, then follows the app from the agreement gate through permissions, the game
 * matrix, the drawer, a downloaded mini game and its time limit, to the mall. Robolectric only
 * records started activities, so startNext and startActivity build each one from its intent. The
 * paused main looper is moved on with idle and idleFor between steps. At each step show prints the
 * visible view tree and saves PNGs of the activity and its open dialogs, numbered by mShot.
 * Dialogs are found with getLatestDialog, so each lookup must come right after the step that
 * opened that dialog.
 */
package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yywl.Bunnytown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/**
 * The start: runs the app in Robolectric (its host) against the game server stand-in, as a user
 * would, and prints and saves each screen (target/screens/*.png). It asserts nothing.
 * mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class AppStart {
    /**
     * Running count of saved images, shared by activity shots and dialog shots; save puts it at
     * the front of each file name so the folder lists shots in the order they were taken.
     */
    private int mShot = 0;

    @Test
    public void start() throws Exception {
        // Empties the screens folder first so numbered files from an earlier run are not mixed in;
        // listFiles gives null when the folder does not exist yet, and the loop guard covers that.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();
        GameServer server = GameServer.start();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the web view callbacks are fired.
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        pagesFinishLoading(main);
        show("launch", main);

        // first launch: the agreement gate
        Intent gate = shadowOf(main).getNextStartedActivity();
        // The intent main started at launch is run by hand; the cast needs the gate intent to name
        // PermissionActivity or a subclass of it.
        PermissionActivity permission = (PermissionActivity) startActivity(gate);
        show("agreement", permission);
        // Kept in a local so the later clicks reach its buttons, and so the later wait can tell a
        // newer dialog apart from it.
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.text_private).performClick();
        // Tapping the privacy link starts a page activity, which startNext builds and shows; the
        // agreement dialog stays open underneath.
        show("privacy page", startNext(permission));
        agreement.findViewById(R.id.confirm_button).performClick();
        show("agreement, second panel", permission);
        // The second confirmation is the step that asks for permissions; Robolectric records the
        // request instead of showing a system prompt, so the requested names are read back from
        // the shadow.
        agreement.findViewById(R.id.confirm2_button).performClick();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked));
        // Answers the request with every entry PERMISSION_GRANTED, since a new int array is all
        // zeros; PermissionActivity then sets RESULT_OK and finishes.
        permission.onRequestPermissionsResult(100, asked, new int[asked.length]);
        // Hands that result code back to main as its activity result for the gate intent, which is
        // what the system does when the agreement screen finishes.
        shadowOf(main).receiveResult(gate, shadowOf(permission).getResultCode(), null);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request, answered above
        show("main, loading", main);

        DWebView web = main.findViewById(R.id.webview);
        // Waits until the bridge's inner WebView has been told to load some URL; waitFor gives up
        // silently after 15 seconds, so a stall only shows up in a later step.
        waitFor(() -> shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl() != null);
        // The game matrix and a dialog other than the agreement must both have appeared before the
        // screen is shot.
        waitFor(() -> main.findViewById(R.id.matrix_parent) != null && ShadowDialog.getLatestDialog() != agreement);
        // idleFor moves the paused main looper's clock 3 seconds ahead and runs the delayed posts
        // that fall due, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        show("main, game matrix", main);

        // Closes the dialog that came up with the matrix, so it is not in the next shots.
        ShadowDialog.getLatestDialog().dismiss();
        View handle = main.findViewById(R.id.title);
        // Calls the title's touch listener directly with a synthetic ACTION_UP at (0, 0); the
        // listener's reaction is what the next shot records as the open drawer.
        shadowOf(handle).getOnTouchListener().onTouch(handle, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        show("main, drawer open", main);
        main.findViewById(R.id.btn_game_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("family dialog", main);
        // Declines the family dialog so it does not sit over the game that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();

        // a free game from the drawer: download, unpack, MiniGameLandscape
        new com.example.littleGame.game.GameManager(main, "bunny_hop").runGame();
        // runGame, called from the test rather than from a drawer tap, finds no installed
        // index.html, so it downloads on another thread and posts startGame; the loop idles until
        // the started intent appears, and peek leaves it queued for startNext.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity game = startNext(main);
        pagesFinishLoading(game);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        show("mini game", game);
        // The more button opens the options dialog that is shot next.
        game.findViewById(R.id.btn_game_panel_more).performClick();
        show("game options", game);
        // Closing the options dialog keeps it out of the next shot; the idleFor that follows
        // advances the clock by 300 seconds in one step, so the timed free play runs out without
        // waiting in real time.
        ShadowDialog.getLatestDialog().dismiss();

        // five minutes of play: the free time is over
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(300));
        show("free time over", game);
        // Taps the dialog's mall button; the next started activity is the mall, which startNext
        // builds.
        ShadowDialog.getLatestDialog().findViewById(R.id.goMallBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("mall", startNext(game));
        // Stops the server started at the top; the activities are left as they are.
        server.shutdown();
    }

    /** Starts the next activity the app asked for; the permission request is answered in place. */
    private Activity startNext(Activity from) throws Exception {
        // Implicit intents with no component, such as the permission request, are dropped until an
        // explicit one comes; an explicit intent must already be queued when this is called.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null)
            intent = shadowOf(from).getNextStartedActivity();
        return startActivity(intent);
    }

    /** The host's web view reports each page as loaded, as a real one does. */
    private static void pagesFinishLoading(Activity activity) {
        DWebView web = activity.findViewById(R.id.webview);
        shadowOf((android.webkit.WebView) web.getView()).performSuccessfulPageLoadClientCallbacks();
    }

    private Activity startActivity(Intent intent) throws Exception {
        // Loads the named class by reflection, so any activity the app starts can be built without
        // a table of known screens; asSubclass fails at once if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs whatever the new activity posted during setup before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls against a 15 000 ms deadline, idling the main looper and sleeping 20 ms between
        // checks so background threads can post; it also returns on timeout, with no error. If the
        // condition is already true, it returns before any idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void show(String name, Activity activity) throws Exception {
        // Runs pending main-thread work first so the printed tree and the image show the latest
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n=== " + name + ": " + activity.getClass().getSimpleName() + " ===");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        DWebView web = activity.findViewById(R.id.webview);
        if (web != null)
            System.out.println("  web view URL: " + shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        // In this activity the web view is the first child of the content frame rather than an
        // R.id.webview, so its URL is read from there.
        if (activity instanceof org.cocos2dx.javascript.ProtocolWebViewActivity)
            System.out.println("  web view URL: " + shadowOf((android.webkit.WebView) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        String file = save(name, root);
        // Each dialog that is still showing and belongs to this activity, either as owner or
        // through a ContextThemeWrapper around it, is printed and saved as an extra image whose
        // path is added to the list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getOwnerActivity() == activity || d.isShowing() && d.getContext() instanceof android.view.ContextThemeWrapper
                    && ((android.view.ContextThemeWrapper) d.getContext()).getBaseContext() == activity) {
                System.out.println("  open dialog " + d.getClass().getSimpleName() + ":");
                print(d.getWindow().getDecorView(), "    ");
                file += ", " + save(name + " dialog", d.getWindow().getDecorView());
            }
        }
        // The latest toast may come from an earlier step, since ShadowToast keeps the last one
        // until it is reset.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("  saved " + file);
    }

    private static void print(View v, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Only ids whose top byte is 0x7f, the app package's resource range, are turned into entry
        // names; framework and generated ids print no name.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Views with neither id nor text are not printed and add no indentation, so wrapper
        // layouts vanish from the tree.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        // Children of that web view type are not walked.
        if (v instanceof ViewGroup && !(v instanceof com.tencent.smtt.sdk.WebView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
    }

    /** No frames are drawn between shots here, so views removed with a fade are let go as a frame would. */
    private static void endRemovals(View v) {
        // Drops the children still drawn only for a removal animation, which a real frame would
        // have ended.
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                endRemovals(((ViewGroup) v).getChildAt(i));
        }
    }

    private String save(String name, View root) throws Exception {
        // createBitmap rejects a zero size, so a root that was never measured still gets a 1 by 1
        // image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Must run before draw, or views faded out earlier would still appear in the image.
        endRemovals(root);
        root.draw(new Canvas(bmp));
        // Example: with mShot at 6, "main, drawer open" becomes 7-main-drawer-open.png, since
        // spaces turn into dashes and commas are removed.
        File out = new File("target/screens/" + (++mShot) + "-" + name.replace(' ', '-').replace(",", "") + ".png");
        // Creates the folder on the first shot, since the run start only empties it and it may not
        // exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out.getPath();
    }
}

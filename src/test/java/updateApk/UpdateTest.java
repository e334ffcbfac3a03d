/*
 * Launches SplashActivity under Robolectric against a test server offering a chosen version and
 * must-update flag, then checks where the launch leads: straight into the game, or the update
 * dialog with its download, install, permission, cancel and failure paths. launch resets the given
 * server, points Constants.baseUrl at it, grants permissions, starts the splash activity and waits
 * until a new dialog shows or the game activity starts. opened drains started intents into seen,
 * so checks made after a launch see every intent since it; seen is cleared at each launch. Each
 * test starts with the APK file deleted, and the shared server is reset after it.
 */
package updateApk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenix.AppTest;
import com.dorvenix.Constants;
import com.dorvenix.activity.SplashActivity;
import com.dorvenix.awllx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import updateApk.utils.FileUtils;

/** The version check at launch and the update dialog. */
public class UpdateTest extends AppTest {
    /**
     * GAME is matched against a started intent's component class name and APK against its MIME
     * type, as opened does.
     */
    static final String GAME = "com.dorvenix.activity.MainActivity", APK = "application/vnd.android.package-archive";
    /**
     * getNextStartedActivity removes each intent it returns, so intents are kept here for later
     * checks.
     */
    final List<Intent> seen = new ArrayList<>();
    /**
     * Where the 2.5.0 download is saved; 2.5.0 is the version the tests offer.
     */
    File apk;
    ActivityController<SplashActivity> splash;

    @Before
    public void clean() {
        apk = new File(FileUtils.getApkDownloadPath(app(), "2.5.0"));
        // Deleted first so a file left by an earlier download does not turn the dialog into an
        // install-at-once dialog.
        apk.delete();
    }

    @After
    public void restore() {
        // Tests change the shared server's version and flags, so it is reset after each.
        server.reset();
    }

    /** Launches with permissions granted against s offering ver; returns the new dialog, or null once the game starts. */
    UpdateDialog launch(GameServer s, String ver, String must) {
        // s may be a server other than the shared one, as in the failed-download test, so it is
        // reset here as well.
        s.reset();
        s.newVersion = ver;
        s.mustUpdate = must;
        Constants.baseUrl = s.baseUrl();
        grantPermissions();
        // Installs are allowed by default; the denied-permission test revokes this after the
        // dialog shows.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // The latest dialog before launching, so the wait can tell a new dialog from an old one.
        Dialog old = ShadowDialog.getLatestDialog();
        seen.clear();
        splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // Returns on whichever comes first.
        waitFor("update dialog or game", () -> ShadowDialog.getLatestDialog() != old || opened(GAME));
        Dialog d = ShadowDialog.getLatestDialog();
        // A new dialog of another type, such as an AlertDialog, also gives null.
        return d != old && d instanceof UpdateDialog ? (UpdateDialog) d : null;
    }

    /** Whether an activity of class (or intent of type) key has been started since the launch. */
    boolean opened(String key) {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            seen.add(i);
        }
        for (Intent i : seen) {
            // Matches either the MIME type (the installer intent) or the component's class name
            // (the game); an intent without a component is matched by type only.
            if (key.equals(i.getType()) || i.getComponent() != null && key.equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    Button button(Dialog d, int id) {
        return d.findViewById(id);
    }

    String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void sameOrOlderVersionGoesIntoGameWithoutDialog() {
        for (String v : new String[]{"2.4.2", "2.3.10"}) {
            // Neither version is newer, so no dialog shows and the game opens.
            assertNull(v, launch(server, v, "0"));
            assertTrue(v, opened(GAME));
        }
    }

    @Test
    public void downloadShowsProgressAndInstalls_downloadedFileInstallsAtOnce() {
        UpdateDialog d = launch(server, "2.5.0", "0");
        assertTrue(text(d, R.id.update_version).endsWith("2.5.0"));
        // The download runs in the background; waiting for the installer intent is waiting for it
        // to end.
        button(d, R.id.update_positive).performClick();
        waitFor("installer", () -> opened(APK));
        // The progress text reaches 100 once the whole file is in.
        assertTrue(text(d, R.id.update_progress_text).contains("100"));
        // The file stays on disk after the installer is started.
        assertTrue(apk.length() > 20);

        // This launch finds the downloaded file, so the button reads click_install and a click
        // opens the installer at once, with no wait.
        d = launch(server, "2.5.0", "0");
        assertEquals(app().getString(R.string.click_install), button(d, R.id.update_positive).getText().toString());
        button(d, R.id.update_positive).performClick();
        assertTrue(opened(APK));
    }

    @Test
    public void installPermissionDeniedInSettingsGoesIntoGameUnlessMustUpdate() {
        for (String must : new String[]{"1", "0"}) {
            // Each round starts without the file, so the click downloads rather than installs.
            apk.delete();
            UpdateDialog d = launch(server, "2.5.0", must);
            // Revoked after the dialog is up, so the click leads to the permission request dialog
            // instead of an install.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
            button(d, R.id.update_positive).performClick();
            waitFor("install permission ask", () -> ShadowDialog.getLatestDialog() != d);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main-thread work queued by the click before the activity pauses.
            shadowOf(Looper.getMainLooper()).idle();
            // back from the settings screen without the permission
            splash.pause().resume();
            // Lets the resume handling run with the permission still missing.
            shadowOf(Looper.getMainLooper()).idle();
            // must doubles as the assert message; the dialog must still show only when must is 1.
            assertEquals(must, must.equals("1"), d.isShowing());
            if (must.equals("0")) {
                waitFor("game", () -> opened(GAME));
            }
        }
    }

    @Test
    public void mustUpdateHasNoCancelAndIgnoresBack() {
        UpdateDialog d = launch(server, "2.5.0", "1");
        // With must-update there is no cancel button at all.
        assertEquals(View.GONE, button(d, R.id.update_negative).getVisibility());
        // Back is ignored: even after the looper runs, the dialog still shows and the game has not
        // started.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        assertFalse(opened(GAME));
    }

    @Test
    public void failedDownloadShowsFailAndResetsButton() throws Exception {
        // A second server on a free port; stopping it once the dialog shows makes the download
        // fail after the version check has already succeeded.
        GameServer gone = GameServer.start(0);
        UpdateDialog d = launch(gone, "2.5.0", "0");
        gone.stop();
        button(d, R.id.update_positive).performClick();
        String fail = app().getString(R.string.download_fail);
        waitFor("download_fail", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again and reads update_redownload; no partial file is left.
        assertTrue(button(d, R.id.update_positive).isEnabled());
        assertEquals(app().getString(R.string.update_redownload), button(d, R.id.update_positive).getText().toString());
        assertFalse(apk.exists());
        assertTrue(d.isShowing());
    }

    @Test
    public void cancelDeletesFileAndGoesIntoGame() {
        UpdateDialog d = launch(server, "2.5.0", "0");
        button(d, R.id.update_positive).performClick();
        // Cancel comes right after the download starts.
        button(d, R.id.update_negative).performClick();
        assertFalse(d.isShowing());
        waitFor("game", () -> opened(GAME));
        // The file may go away only after the download stops, so this waits instead of checking
        // once.
        waitFor("file deleted", () -> !apk.exists());
        // No installer was started, so the cancelled download never led to an install.
        assertFalse(opened(APK));
    }
}

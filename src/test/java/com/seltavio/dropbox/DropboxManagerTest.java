/*
 * Exercises DropboxManager's sign-in, backup, restore, unlink and token-migration flows against a
 * local HTTPS server that keeps uploaded files in a temporary folder. Each listener callback is
 * recorded as a string in events. await then waits for a given number of them while draining the
 * main looper, so callbacks posted there get delivered. Stored credentials live in
 * DropboxPreference, so a test either completes a sign-in, seeds a token through linked, or writes
 * the older credentials preference by hand. The server, its folder and the JVM proxy and
 * trust-store properties are built once and shared by every test in the run.
 */
package com.seltavio.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.DropboxServer;

/**
 * With the JDK's TLS rather than Conscrypt's, whose trust manager does not read the JVM's
 * trust-store setting.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DropboxManagerTest {

    private static final String APP_KEY = "squatsappkey";
    private static final String TOKEN = "token-1";
    /**
     * Static so that they outlive a single test instance, since JUnit creates a new instance for
     * each test method; setUp builds them only while server is still null.
     */
    private static DropboxServer server;
    private static File remote;

    private Activity activity;
    /**
     * Ordered log of callbacks, each paired with its request code or SyncException code, so tests
     * can compare whole sequences such as the failed link with code 10001.
     */
    private final List<String> events = new ArrayList<>();
    private final DropboxSyncListener listener = new DropboxSyncListener() {
        public void onLinkSuccess(int request) { events.add("linked " + request); }
        public void onLinkFailed(int request, SyncException e) { events.add("link failed " + request + " " + e.getCode()); }
        public void onBackupFininshed() { events.add("backed up"); }
        public void onRestoreFinished() { events.add("restored"); }
        public void onBackupFailed(SyncException e) { events.add("backup failed " + e.getCode()); }
        public void onRestoreFailed(SyncException e) { events.add("restore failed " + e.getCode()); }
    };

    /**
     * One replacement server for the whole run: the SDK's HTTP client keeps the trust store it
     * first read. The JVM's proxy and trust-store settings point the Dropbox hosts at it.
     */
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            remote = Files.createTempDirectory("dropbox").toFile();
            server = new DropboxServer(remote, TOKEN, "Sam Squat");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", DropboxServer.STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // Discards any sign-in result left by an earlier test, so checkLinkedIn sees a finished
        // sign-in only when a test sets one.
        AuthActivity.result = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds, stopping once count events
     * exist; idling the main looper on each pass runs callbacks posted there. The final check
     * demands exactly count, so an unexpected extra event also fails, and the message lists what
     * arrived.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(events.toString(), count, events.size());
    }

    /**
     * Stores the token before constructing the manager, so the manager starts out linked without
     * any sign-in screen.
     */
    private DropboxManager linked() {
        DropboxPreference.getInstance().setAccessToken(activity, TOKEN);
        return new DropboxManager(activity, APP_KEY, listener);
    }

    @Test
    public void linkSignsInAndFetchesTheAccount() throws Exception {
        DropboxManager manager = new DropboxManager(activity, APP_KEY, listener);
        // With no token stored, startLink is expected to open AuthActivity, which the shadow
        // records instead of launching.
        manager.startLink(DropboxManager.REQUEST_LINK_ONLY);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());

        // Dropbox sign-in is not rebuilt: hand AuthActivity what a finished sign-in gives.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, TOKEN).putExtra(AuthActivity.EXTRA_UID, "1");
        // The account fetch that follows the token finishes off the test thread, hence the await
        // before reading events.
        manager.checkLinkedIn();
        await(1);
        assertEquals("linked " + DropboxManager.REQUEST_LINK_ONLY, events.get(0));
        assertTrue(manager.hasLinkedIn());
        assertEquals("Sam Squat", manager.dropboxDisplayName());

        // A stored token fetches the account straight away.
        manager.startLink(DropboxManager.REQUEST_LINK_ONLY);
        await(2);
        // A null next activity shows the second link went straight to the account fetch and opened
        // no sign-in screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedSignInsAndRefusedTokens() throws Exception {
        // A cancelled sign-in, checked by a manager made anew when the activity comes back.
        new DropboxManager(activity, APP_KEY, listener).startLink(DropboxManager.REQUEST_LINK_TO_DBX_PUSH);
        // Nothing set AuthActivity.result, so the fresh manager reports code 10001. events is
        // checked without await, so this failure is expected on the calling thread.
        new DropboxManager(activity, APP_KEY, listener).checkLinkedIn();
        assertEquals(List.of("link failed " + DropboxManager.REQUEST_LINK_TO_DBX_PUSH + " 10001"), events);

        // A token the server refuses, plus an old display name, so the test can check that the
        // refusal (code 10002) wipes both.
        DropboxPreference.getInstance().setAccessToken(activity, "unknown-token");
        DropboxPreference.getInstance().setCurrentAccount(activity, "Old Name");
        new DropboxManager(activity, APP_KEY, listener).startLink(DropboxManager.REQUEST_LINK_ONLY);
        await(2);
        assertEquals("link failed " + DropboxManager.REQUEST_LINK_ONLY + " 10002", events.get(1));
        // The worker clears them just after it reports the failure.
        for (int i = 0; i < 100 && !"".equals(DropboxPreference.getInstance().getCurrentAccount(activity)); i++) {
            Thread.sleep(10);
        }
        assertEquals("", DropboxPreference.getInstance().getAccessToken(activity));
        assertEquals("", DropboxPreference.getInstance().getCurrentAccount(activity));
    }

    @Test
    public void backupAndRestore() throws Exception {
        DropboxManager manager = linked();
        File local = File.createTempFile("squats", ".db");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        // The first backup sends {1,2,3}; the second must overwrite it with {4,5}. The server
        // stores the name "Squats.db" as "squats.db", which is the file read back below.
        manager.backup(local, "Squats.db");
        await(1);
        Files.write(local.toPath(), new byte[] {4, 5});
        manager.backup(local, "Squats.db");
        await(2);
        assertEquals(List.of("backed up", "backed up"), events);
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(remote, "squats.db").toPath()));

        File restored = File.createTempFile("restored", ".db");
        manager.restore(restored, "Squats.db");
        await(3);
        assertEquals("restored", events.get(2));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(restored.toPath()));

        // An unknown name fails with 10011, and the local file must still hold {4,5}, so a failed
        // restore leaves existing bytes untouched.
        manager.restore(restored, "Missing.db");
        await(4);
        assertEquals("restore failed 10011", events.get(3));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(restored.toPath()));

        // The server knows the file but fails to send it.
        new File(remote, "squats.db").delete();
        manager.restore(restored, "Squats.db");
        await(5);
        // The same code 10011 as for an unknown name, and again the local copy keeps {4,5}.
        assertEquals("restore failed 10011", events.get(4));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void unlinkForgetsTheAccount() {
        DropboxManager manager = linked();
        DropboxPreference.getInstance().setCurrentAccount(activity, "Sam Squat");
        DropboxPreference.getInstance().setLinkType(activity, DropboxManager.REQUEST_LINK_TO_DBX_PUSH);
        // unlink is expected to blank the token and display name and return the link type to 0.
        manager.unlink();
        assertFalse(manager.hasLinkedIn());
        assertEquals("", manager.dropboxDisplayName());
        assertEquals(0, DropboxPreference.getInstance().getLinkType(activity));
    }

    @Test
    public void tokensMigrateFromTheSyncApi() throws Exception {
        DropboxManager manager = new DropboxManager(activity, APP_KEY, listener);
        // With no old credentials stored, migration leaves the manager unlinked.
        manager.migrateTokenFromSyncAPI();
        assertFalse(manager.hasLinkedIn());

        activity.getSharedPreferences("dropbox-credentials", Activity.MODE_PRIVATE).edit()
                .putString("accounts", "[{\"userToken\":\"|oa2|" + TOKEN + "\"},{\"userToken\":\"x|other|y\"}]").commit();
        manager.migrateTokenFromSyncAPI();
        assertEquals(TOKEN, DropboxPreference.getInstance().getAccessToken(activity));
        // Migration also fetches the account name in the background, seen as one event.
        await(1);
        assertEquals("Sam Squat", manager.dropboxDisplayName());
        assertEquals(List.of(TOKEN, "other"), manager.getTokensFromSyncAPI());
    }
}

/*
 * Runs the app under Robolectric against a MockWebServer to pin down its start-up and hot-update
 * behaviour. Before each test, the server's URL is stored under HOST in the "data" preferences.
 * open queues the server's answers, launches MainActivity and requires that RNDynamicActivity is
 * started next. reactNative then launches that activity and reads back the line that the stubbed
 * React Native logs, naming the bundle it ran and the modules it loaded. Bundles are faked as zips
 * or files holding a version JSON and a one-word index.android.bundle.
 */
package com.lanvolix.duxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The path where the version check is expected; the tests append the installed bundle's
     * version, which is 1 when no bundle is installed or the installed one names another
     * apkVersion.
     */
    private static final String CHECK = "/system/appEdition/checkVersionZip?appVersionCode=20230709&zipVersionCode=";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File files = app.getFilesDir();
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
    /**
     * The server is fresh for each test and answers queued responses in order, so the answers must
     * follow the app's request order: the check first, then the zip.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * A check answer saying the installed bundle is current, so no download follows.
     */
    private final MockResponse newest = new MockResponse().setBody("{\"success\":true,\"obj\":{\"isNewest\":true}}");
    private Activity main;
    /**
     * The socket policy used for the zip download in update; opensReactNativeWithoutAnUpdate
     * switches it to a disconnect to simulate a broken download.
     */
    private SocketPolicy download = SocketPolicy.KEEP_OPEN;

    @Before
    public void setUp() {
        Phone.install();
        // commit writes synchronously, so MainActivity reads the mock server's URL when it
        // launches.
        data.edit().putString("HOST", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the app; returns the intent that it opens React Native with. */
    private Intent open(Intent intent, MockResponse... answers) throws Exception {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        // The activity is kept so that updateInstallsTheNewerBundle can read its progress bar
        // after the download.
        main = Phone.launch(intent.setClass(app, MainActivity.class));
        // Phone.next polls the main looper, so a launch that never starts another activity fails
        // here with an AssertionError.
        Intent next = Phone.next();
        assertEquals(RNDynamicActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String version(int apkVersion, int bundleVersion) {
        // For example, version(20230709, 2) gives {"apkVersion":20230709,"bundleVersion":2}.
        return "{\"apkVersion\":" + apkVersion + ",\"bundleVersion\":" + bundleVersion + "}";
    }

    /**
     * Builds in memory a zip laid out like an update, bundle/version and then
     * bundle/index.android.bundle holding "bundle", with apkVersion fixed at 20230709 so that it
     * matches the app.
     */
    private static byte[] zip(int bundleVersion) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("bundle/version"));
            zip.write(version(20230709, bundleVersion).getBytes());
            zip.putNextEntry(new ZipEntry("bundle/index.android.bundle"));
            zip.write("bundle".getBytes());
        }
        return out.toByteArray();
    }

    private Intent update(int bundleVersion) throws Exception {
        // depositPath points back at this server, so the second queued response, the zip, answers
        // the download.
        String check = "{\"success\":true,\"obj\":{\"isNewest\":false,\"depositPath\":\"" + server.url("/bundle.zip") + "\"}}";
        return open(new Intent(), new MockResponse().setBody(check), new MockResponse().setBody(new Buffer().write(zip(bundleVersion))).setSocketPolicy(download));
    }

    /**
     * Writes the layout that an update unpacks to, files/bundle, without going through the server.
     */
    private void installBundle(int apkVersion, int bundleVersion) throws Exception {
        new File(files, "bundle").mkdirs();
        Files.writeString(new File(files, "bundle/version").toPath(), version(apkVersion, bundleVersion));
        Files.writeString(new File(files, "bundle/index.android.bundle").toPath(), "bundle");
    }

    private String reactNative(Intent intent) throws Exception {
        // The log is cleared first so that entry 0 is the line written by this launch.
        ShadowLog.clear();
        Phone.launch(intent.setClass(app, RNDynamicActivity.class));
        return ShadowLog.getLogsForTag("ReactNative").get(0).msg;
    }

    private static String ranFrom(String bundle) {
        // This must match the stub's log line exactly, including the module names in the order
        // they were registered.
        return "running MyApp from " + bundle + " with modules [SplashScreen, lanvolix]";
    }

    @Test
    public void keepsCodeAndOid() throws Exception {
        // Extras are copied into preferences as strings, so oid 7 is stored as "7".
        open(new Intent().putExtra("code", "abc").putExtra("oid", 7), newest);
        assertEquals("abc", data.getString("code", null));
        assertEquals("7", data.getString("oid", null));

        // The code query parameter of a deep link is stored in the same way.
        open(new Intent().setData(Uri.parse("duxing://open?code=xyz")), newest);
        assertEquals("xyz", data.getString("code", null));

        data.edit().remove("code").remove("oid").commit();
        // An empty code stores neither key, which is why both keys are removed first.
        open(new Intent().putExtra("code", ""), newest);
        assertFalse(data.contains("code") || data.contains("oid"));
    }

    @Test
    public void opensReactNativeOnTheChosenBundle() throws Exception {
        String assets = ranFrom("assets://index.android.bundle");
        // With no bundle installed, useAssets=false still falls back to the bundle in the APK's
        // assets.
        assertEquals(assets, reactNative(new Intent().putExtra("useAssets", false)));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash dialog shows the launch screen, whose first content view is a TextView
        // reading "duxing".
        TextView launchScreen = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("duxing", launchScreen.getText().toString());

        installBundle(20230709, 2);
        // Once a matching bundle is installed, useAssets=false runs it from files, while an intent
        // without the extra still runs the assets bundle.
        assertEquals(ranFrom(files + "/bundle/index.android.bundle"), reactNative(new Intent().putExtra("useAssets", false)));
        assertEquals(assets, reactNative(new Intent()));
    }

    @Test
    public void lanvolixModuleAnswersJs() throws Exception {
        ReactActivity activity = (ReactActivity) Phone.launch(new Intent(app, RNDynamicActivity.class));
        ReactApplicationContext js = activity.getReactActivityDelegate().getReactInstanceManager().getCurrentReactContext();
        // The stub sets the current activity when the app starts, so the module sees this
        // activity.
        assertSame(activity, js.getCurrentActivity());
        LanvoLixModule module = js.getNativeModule(LanvoLixModule.class);
        List<Object> answers = new ArrayList<>();
        // Each answer's first argument is collected, so the list records the results in call
        // order.
        Callback answer = args -> answers.add(args[0]);
        module.getVersion(answer);
        module.getVersionCode(answer);
        module.setValue("k", "v", answer);
        assertEquals("v", data.getString("k", null));
        module.getValue("k", answer);
        module.removeValue("k", answer);
        module.getValue("k", answer);

        File apk = new File(files, "update.apk");
        apk.createNewFile();
        module.installApp(apk.getPath(), answer);
        Intent install = shadowOf(app).getNextStartedActivity();
        // A file under files is shared through the fileprovider authority under the files/ path.
        assertEquals("content://com.lanvolix.duxing.fileprovider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        module.installApp("/outside/update.apk", answer);
        module.unzipdict(files + "/dict", answer);
        // In order: getVersion gives "1.0", getVersionCode gives 20230709, setValue echoes "v",
        // getValue gives "v", removeValue gives the key "k", getValue after the removal gives
        // null, installApp inside files gives "安装成功", installApp outside it gives "安装失败", and
        // unzipdict gives "解压成功".
        assertEquals(Arrays.asList("1.0", 20230709, "v", "v", "k", null, "安装成功", "安装失败", "解压成功"), answers);
        // unzipdict leaves DICT/words.txt under the given directory; readFile returns its text,
        // and null for a missing file.
        assertEquals("独行\nduxing\n", module.readFile(files + "/dict/DICT/words.txt"));
        assertNull(module.readFile(files + "/missing.txt"));

        // Without READ_PHONE_STATE, getIMEI gives null; once the permission is granted, it returns
        // the TelephonyManager's IMEI.
        assertNull(module.getIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("42");
        assertEquals("42", module.getIMEI());
    }

    @Test
    public void updateInstallsTheNewerBundle() throws Exception {
        // With nothing installed, the app checks with version 1, downloads the zip, shows 100 on
        // the progress bar, and the next React Native start runs the unpacked bundle from files.
        Intent rn = update(2);
        assertEquals(CHECK + "1", server.takeRequest().getPath());
        assertEquals("/bundle.zip", server.takeRequest().getPath());
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_down)).getProgress());
        assertEquals(ranFrom(files + "/bundle/index.android.bundle"), reactNative(rn));
    }

    @Test
    public void opensReactNativeWithoutAnUpdate() throws Exception {
        // Every outcome here (already newest, success false, HTTP 500, a body that isn't JSON, a
        // connection cut mid-body) must still start React Native on the assets bundle.
        for (MockResponse answer : Arrays.asList(newest, new MockResponse().setBody("{\"success\":false}"),
                new MockResponse().setResponseCode(500), new MockResponse().setBody("not json"),
                new MockResponse().setBody("{}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))) {
            assertTrue(open(new Intent(), answer).getBooleanExtra("useAssets", false));
        }
        download = SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY;
        // A download cut off midway also falls back to assets.
        assertTrue(update(2).getBooleanExtra("useAssets", false));
        // With the server shut down and nothing queued, the check cannot connect, and assets are
        // used.
        server.shutdown();
        assertTrue(open(new Intent()).getBooleanExtra("useAssets", false));
    }

    @Test
    public void installedBundleNewerThanTheApksIsUsed() throws Exception {
        // A bundle whose apkVersion equals the app's 20230709 is used, and its bundleVersion 5 is
        // sent in the check.
        installBundle(20230709, 5);
        assertFalse(open(new Intent(), newest).getBooleanExtra("useAssets", true));
        assertEquals(CHECK + "5", server.takeRequest().getPath());

        // A bundle built for another apkVersion, 20230101, is ignored: assets are used and version
        // 1 is sent.
        installBundle(20230101, 5);
        assertTrue(open(new Intent(), newest).getBooleanExtra("useAssets", false));
        assertEquals(CHECK + "1", server.takeRequest().getPath());
    }

    @Test
    public void secondUpdateReplacesTheFirst() throws Exception {
        // The second update overwrites bundle/version with version 3 and keeps the new download as
        // files/bundle.zip, the same length as zip(3).
        update(2);
        update(3);
        assertEquals(version(20230709, 3), Files.readString(new File(files, "bundle/version").toPath()));
        assertEquals(zip(3).length, new File(files, "bundle.zip").length());
    }
}

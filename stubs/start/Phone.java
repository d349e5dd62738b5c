// Stand-in for the phone: installs and starts the app under Robolectric as a device would, and prints what it did.
// The README's start command, not part of the test suite: mvn test -Dtest=Phone -Dhost=URL [-Duri=URI] [-Dcode=CODE] [-Doid=N]
package com.lanvolix.duxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    /** Android sets nativeLibraryDir when it installs the app; Robolectric leaves it null. */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        // A device resolves the intent through the package manager; this instead instantiates the
        // class named in the intent's component, so the intent must name one.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper until the app starts its next activity, and returns that intent. */
    static Intent next() throws InterruptedException {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no activity was started");
    }

    @Test
    public void start() throws Exception {
        install();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("HOST", System.getProperty("host")).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("uri") != null) {
            intent.setData(Uri.parse(System.getProperty("uri")));
        }
        intent.putExtra("code", System.getProperty("code"));
        // Unlike a launcher's intent, this one always carries an oid extra, which is 0 when -Doid
        // is absent.
        intent.putExtra("oid", Integer.getInteger("oid", 0));
        launch(intent);
        launch(next());
        File version = new File(app.getFilesDir(), "bundle/version");
        System.out.println("prefs data: " + app.getSharedPreferences("data", Context.MODE_PRIVATE).getAll()
                + "\nfiles/bundle/version: " + (version.exists() ? Files.readString(version.toPath()) : "none"));
    }
}

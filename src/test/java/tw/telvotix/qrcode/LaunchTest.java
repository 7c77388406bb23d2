/*
 * Robolectric tests that the app's launcher entry resolves to MainActivity2, and of how that
 * activity handles the camera permission. launcherIntent finds the launcher activity through the
 * package manager, so the tests follow the manifest rather than a fixed class name. Without the
 * permission, the activity shows txt_code and requests CAMERA. With the permission granted, setup
 * must not ask for it, and the activity must keep running even though no camera device exists.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import tw.telvotix.qrcode.kotlin.MainActivity2;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when no launcher activity is declared in this package,
        // which fails the assert before setClassName is reached.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull(info);
        return main.setClassName(app, info.activityInfo.name);
    }

    @Test
    public void launcherOpensMainActivity2AndAsksForTheCamera() {
        Intent launch = launcherIntent();
        assertEquals(MainActivity2.class.getName(), launch.getComponent().getClassName());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_code).getVisibility());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
    }

    @Test
    public void grantedCameraBindFailsQuietlyWithoutADevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, launcherIntent()).setup().get();
        // The test waits up to 10 seconds for the camera provider future, then idles the looper so
        // any main-thread work queued by its completion runs before the checks.
        ProcessCameraProvider.getInstance(activity).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }
}

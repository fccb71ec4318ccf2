/*
 * Covers storage and notification permission checks and requests made through the renderer and the
 * activity, and the status and result code the engine polls afterwards. Observed states: status 0
 * with result 0 after clean, status 1 with result 0 while a request is out, and status 2 when
 * answered, with result 1 for granted, -1 for denied or no answer, and 0 when the request was
 * skipped. answer() delivers a system reply through the activity's result dispatch as a device
 * does. Every request the tests see uses request code 16.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Storage and notification permissions: checks, requests, and the status/result the engine polls. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest
{
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String POST = Manifest.permission.POST_NOTIFICATIONS;

    private static void assertState(int status, int resultCode)
    {
        assertEquals(status, GlTest2Renderer.getRequestPermissionStatus());
        assertEquals(resultCode, GlTest2Renderer.getRequestPermissionResultCode());
    }

    private static void assertRequested(ShadowActivity shadow, String permission)
    {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Code 16 is what each request sends; answer() uses it for every reply except the one that
        // is expected to be ignored.
        assertEquals(16, request.requestCode);
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
    }

    /** Delivers the system's answer to a permission request as a device does. */
    private static void answer(GlTest2Activity activity, int requestCode, String[] permissions, int... results)
    {
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchActivityResult sends results that carry this "who" string to
        // onRequestPermissionsResult, with the names and results taken from the extras.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void storageChecksRequestsAndResults()
    {
        GlTest2Activity activity = GameTestSupport.start();
        ShadowActivity shadow = shadowOf(activity);
        GlTest2Renderer.cleanRequestPermissionData();
        // Robolectric grants no runtime permissions by default, so checks fail until
        // grantPermissions is called.
        assertFalse(GlTest2Renderer.checkPermissionWriteExtenalStorage());
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        assertTrue(GlTest2Renderer.checkPermissionWriteExtenalStorage());
        assertFalse(GlTest2Renderer.checkPermissionReadExternalStorage());
        // This check needs both write and read access, so it turns true only once READ is granted
        // as well.
        assertFalse(GlTest2Activity.checkPermissionExternalStorage());
        shadowOf(activity.getApplication()).grantPermissions(READ);
        assertTrue(GlTest2Activity.checkPermissionExternalStorage());

        GlTest2Renderer.requestPermissionWriteExternalStorage();
        assertRequested(shadow, WRITE);
        assertState(1, 0);
        answer(activity, 16, new String[] {WRITE}, PackageManager.PERMISSION_GRANTED);
        // A granted answer gives status 2 with result 1.
        assertState(2, 1);

        GlTest2Renderer.requestPermissionReadExternalStorage();
        assertRequested(shadow, READ);
        assertState(1, 0);
        // A reply carrying code 99 is ignored, so the request stays pending at (1, 0).
        answer(activity, 99, new String[] {READ}, PackageManager.PERMISSION_GRANTED);
        assertState(1, 0);
        answer(activity, 16, new String[] {READ}, PackageManager.PERMISSION_DENIED);
        assertState(2, -1);
        GlTest2Renderer.requestPermissionReadExternalStorage();
        // An empty answer, as when the dialog is cancelled, still ends the request with result -1.
        answer(activity, 16, new String[0]);
        assertState(2, -1);

        // a first request, with no rationale due, is sent all the same
        GlTest2Activity.requestPermissions(new String[] {POST});
        assertRequested(shadow, POST);
        assertState(1, 0);

        GlTest2Renderer.cleanRequestPermissionData();
        // Clean brings status and result back to (0, 0).
        assertState(0, 0);
    }

    @Test
    public void postNotificationsIsAskedOncePerInstall()
    {
        GlTest2Activity activity = GameTestSupport.start();
        ShadowActivity shadow = shadowOf(activity);
        GlTest2Renderer.cleanRequestPermissionData();
        GlTest2Renderer.requestPermissionPostNotifications();
        assertRequested(shadow, POST);
        assertState(1, 0);
        answer(activity, 16, new String[] {POST}, PackageManager.PERMISSION_DENIED);
        // A denial ends the request with result -1; the record that the prompt was shown is kept
        // across starts.
        assertState(2, -1);

        // Asked already: no second prompt, even on the next start, and the status is at once END.
        activity = GameTestSupport.start();
        shadow = shadowOf(activity);
        GlTest2Renderer.cleanRequestPermissionData();
        GlTest2Renderer.requestPermissionPostNotifications();
        assertNull(shadow.getLastRequestedPermission());
        // No prompt is sent: the status is END with result 0, since no answer ever arrived.
        assertState(2, 0);
    }
}

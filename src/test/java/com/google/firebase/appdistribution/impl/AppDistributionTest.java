/*
 * Checks the tester-update component that the app's start wires up, and the value classes it
 * passes around. The first test walks the object graph of the one FirebaseAppDistributionImpl and
 * compares parts by identity to tell shared parts from per-user ones; the other two build value
 * objects through builders and constructors and check the rules on null and missing fields,
 * copying, equality, hashing and printing.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appdistribution.BinaryType;
import com.google.firebase.appdistribution.UpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.firebase.AppDistributions;
import host.AppHost;

/** The tester-update component as the app's start registers it, and its value classes. */
@RunWith(RobolectricTestRunner.class)
public class AppDistributionTest {

    @Test
    public void appStartBuildsTheComponentFromTheAppsPartsWithEachScopedPartOnce() {
        FirebaseApp app = FirebaseApp.getInstance();
        // Asking twice returns the same instance, so the component is built once per app.
        FirebaseAppDistributionImpl impl = (FirebaseAppDistributionImpl) AppDistributions.getAppDistribution();
        assertSame(impl, AppDistributions.getAppDistribution());
        assertTrue(impl.applicationContext instanceof AppHost);
        // The implementation holds the FirebaseApp's own context, which is the app's AppHost.
        assertSame(app.getApplicationContext(), impl.applicationContext);
        assertSame(app.getOptions(), impl.signInManager.options);
        assertEquals("village-local", impl.signInManager.options.getProjectId());

        // Singleton-scoped parts are built once and shared by all their users.
        FirebaseAppDistributionLifecycleNotifier notifier = impl.lifecycleNotifier;
        assertSame(notifier, impl.signInManager.lifecycleNotifier);
        assertSame(notifier, impl.apkUpdater.apkInstaller.lifecycleNotifier);
        assertSame(notifier, impl.aabUpdater.lifecycleNotifier);
        assertSame(notifier, impl.screenshotTaker.lifecycleNotifier);
        assertSame(impl.notificationsManager, impl.apkUpdater.notificationsManager);
        assertSame(impl.signInStorage, impl.signInManager.signInStorage);
        // Unscoped parts are built anew for each user.
        assertNotSame(impl.releaseIdentifier, impl.releaseFetcher.releaseIdentifier);
        assertNotSame(impl.releaseIdentifier.testerApiClient, impl.releaseFetcher.testerApiClient);
        assertNotSame(impl.apkUpdater.httpsUrlConnectionFactory, impl.aabUpdater.httpsUrlConnectionFactory);

        // The executors are FirebaseApp's: blocking and lightweight pools, and the main thread.
        assertSame(impl.lightweightExecutor, impl.apkUpdater.lightweightExecutor);
        assertNotSame(impl.apkUpdater.blockingExecutor, impl.apkUpdater.lightweightExecutor);
        assertSame(impl.uiThreadExecutor, notifier.uiThreadExecutor);
        // A one-element array lets the lambda store a result, since Java lambdas capture only
        // effectively final locals.
        boolean[] onMain = {false};
        impl.uiThreadExecutor.execute(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        // The task runs only when the main looper is idled, and on that looper, which the flag
        // then records.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain[0]);
    }

    @Test
    public void buildersRejectMissingAndNullPartsAndCopyOnRebuild() {
        try {
            // Three required properties are left unset; the message names every one of them.
            new AutoValue_AppDistributionReleaseImpl.Builder().setReleaseNotes("notes").build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: displayVersion versionCode binaryType", e.getMessage());
        }
        try {
            // The setter itself rejects null, before build() is reached.
            new AutoValue_UpdateProgressImpl.Builder().setUpdateStatus(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null updateStatus", e.getMessage());
        }
        try {
            // Both arguments are null, but the check on description comes first and is the one
            // reported.
            new AutoValue_TesterApiDisabledErrorDetails_HelpLink(null, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null description", e.getMessage());
        }
        // A count of 0 is a count that was set.
        UpdateProgressImpl progress = new AutoValue_UpdateProgressImpl.Builder()
                .setApkBytesDownloaded(0).setApkFileTotalBytes(0).setUpdateStatus(UpdateStatus.PENDING).build();
        // Setting a primitive to 0 still counts as set, so build() succeeds and reads back 0.
        assertEquals(0, progress.getApkFileTotalBytes());

        AppDistributionReleaseInternal release = new AutoValue_AppDistributionReleaseInternal.Builder()
                .setDisplayVersion("1.2").setBuildVersion("12").setBinaryType(BinaryType.AAB).build();
        assertNull(release.getDownloadUrl());
        AppDistributionReleaseInternal withUrl = release.toBuilder().setDownloadUrl("https://localhost/a").build();
        // toBuilder copies the values, so building from the copy leaves the original release
        // unchanged.
        assertNull(release.getDownloadUrl());
        assertEquals("https://localhost/a", withUrl.getDownloadUrl());
        assertEquals("12", withUrl.getBuildVersion());
        assertEquals(release, release.toBuilder().build());
    }

    @Test
    public void valuesCompareHashAndPrintByTheirParts() {
        AppDistributionReleaseImpl release = release(null);
        // Equality and hashing go by the property values, so two separately built releases match
        // while a different releaseNotes breaks equality.
        assertEquals(release, release(null));
        assertEquals(release.hashCode(), release(null).hashCode());
        assertNotEquals(release, release("notes"));
        assertEquals("AppDistributionReleaseImpl{displayVersion=1.0, versionCode=3, releaseNotes=null, binaryType=APK}",
                release.toString());

        UpdateProgressImpl progress = new AutoValue_UpdateProgressImpl.Builder()
                .setApkBytesDownloaded(5).setApkFileTotalBytes(9).setUpdateStatus(UpdateStatus.DOWNLOADING).build();
        assertEquals("UpdateProgressImpl{apkBytesDownloaded=5, apkFileTotalBytes=9, updateStatus=DOWNLOADING}",
                progress.toString());

        ImageUtils.ImageSize size = new AutoValue_ImageUtils_ImageSize(1, 2);
        assertEquals(size, new AutoValue_ImageUtils_ImageSize(1, 2));
        assertNotEquals(size, new AutoValue_ImageUtils_ImageSize(2, 1));
        // The hash starts at 1000003, XORs in width, multiplies by 1000003 and XORs in height:
        // here 1000003 ^ 1 is 1000002, times 1000003 with int wrap-around, then ^ 2.
        assertEquals(((1000003 ^ 1) * 1000003) ^ 2, size.hashCode());
        // toString uses the simple class name, so the nested ImageSize prints without its outer
        // class.
        assertEquals("ImageSize{width=1, height=2}", size.toString());

        TesterApiDisabledErrorDetails details = new AutoValue_TesterApiDisabledErrorDetails(
                Collections.singletonList(new AutoValue_TesterApiDisabledErrorDetails_HelpLink("Enable", "https://localhost/e")));
        // The lists compare element by element, so equal help links make equal details.
        assertEquals(details, new AutoValue_TesterApiDisabledErrorDetails(
                Collections.singletonList(new AutoValue_TesterApiDisabledErrorDetails_HelpLink("Enable", "https://localhost/e"))));
        assertEquals("TesterApiDisabledErrorDetails{helpLinks=[HelpLink{description=Enable, url=https://localhost/e}]}",
                details.toString());
    }

    /**
     * Builds a release with fixed version fields so only releaseNotes varies between calls; null
     * is accepted for it.
     */
    private static AppDistributionReleaseImpl release(String notes) {
        return new AutoValue_AppDistributionReleaseImpl.Builder()
                .setDisplayVersion("1.0").setVersionCode(3).setReleaseNotes(notes).setBinaryType(BinaryType.APK).build();
    }
}

/*
 * Robolectric tests for the contact profile screen. Each test opens it through the chat screen's
 * name, so it gets the same intent the app sends. They cover editing the name and last seen
 * through menu dialogs, and taking the photo from the camera or the image library. They also cover
 * the storage permission request that comes first when permission is missing. ProfileData holds
 * static fields that the chat screen shares and that outlive each test, so the photo is cleared
 * before every test.
 */
package com.lanvedor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedor.chat.custom.ProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import whatsapp.open.com.openwhatsapp.R;

@RunWith(RobolectricTestRunner.class)
public class ContactProfileActivityTest {

    /**
     * The same two permissions PermissionChecker requests. Granting both lets checkPermission
     * return true, so the chosen photo source starts at once.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ContactProfileActivity profile;

    /** Opens the profile screen as the chat screen's name does. */
    @Before
    public void openProfile() {
        ProfileData.photo = null;
        WhatsAppChatActivity chat = Robolectric.buildActivity(WhatsAppChatActivity.class).setup().get();
        chat.findViewById(R.id.toolbar_name).performClick();
        // The intent recorded by the chat click is replayed to build the profile activity, so the
        // profile sees whatever extras the chat screen adds.
        profile = Robolectric.buildActivity(ContactProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the dialog behind a menu item and types into the first child of its custom view. It
     * then presses the given button and idles the main looper, so work posted by the click runs
     * before the assertions.
     */
    private void edit(int menuItem, String text, int button) {
        shadowOf(profile).clickMenuItem(menuItem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Item 0 is the camera and item 1 the library, as the request codes checked in the tests below
     * show.
     */
    private void choosePhotoSource(int item) {
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile_image);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Add Photo!", dialog.getTitle().toString());
        dialog.clickOnItem(item);
    }

    /**
     * Casts the profile image's drawable to BitmapDrawable, so it fails with a ClassCastException
     * if the view shows any other drawable.
     */
    private Bitmap shownPhoto() {
        return ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
    }

    /**
     * Four edits in a row. "Ann" and a last-seen text are accepted. An empty name and a cancelled
     * last-seen edit then leave both values as they were, in ProfileData and on screen.
     */
    @Test
    public void nameAndLastSeenEditsShowUnlessEmptyOrCancelled() {
        CollapsingToolbarLayout title = (CollapsingToolbarLayout) profile.findViewById(R.id.toolbar_layout);
        TextView lastSeen = (TextView) profile.findViewById(R.id.txt_last_seen);
        edit(R.id.action_edit_name, "Ann", DialogInterface.BUTTON_POSITIVE);
        edit(R.id.action_edit_lastseen, "today at 9:00", DialogInterface.BUTTON_POSITIVE);
        edit(R.id.action_edit_name, "", DialogInterface.BUTTON_POSITIVE);
        edit(R.id.action_edit_lastseen, "never", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ann", ProfileData.name);
        assertEquals("Ann", title.getTitle().toString());
        assertEquals("today at 9:00", ProfileData.lastSeen);
        assertEquals("today at 9:00", lastSeen.getText().toString());

        profile.findViewById(R.id.toolbar_back).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void takePhotoShowsAndSavesTheThumbnail() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        choosePhotoSource(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        // Request code 0 marks the camera; the library uses 1.
        assertEquals(0, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The camera returns its thumbnail in the "data" extra. The screen must store that very
        // bitmap, show it, and write exactly one non-empty JPEG to external storage.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSame(thumbnail, ProfileData.photo);
        assertSame(thumbnail, shownPhoto());
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void chooseFromLibraryShowsThePickedImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        choosePhotoSource(1);
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // The library is started through a chooser, so the real pick intent sits in the chooser's
        // EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real JPEG is written so the screen has an image to load from the file: URI's path.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result can arrive before the image view is laid out.
        profile.findViewById(R.id.profile_image).layout(0, 0, 0, 0);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(ProfileData.photo);
        assertSame(ProfileData.photo, shownPhoto());
    }

    @Test
    public void withoutPermissionItIsRequestedFirst() {
        // No permission was granted here, so choosing the camera first requests storage access
        // under code 123, the value of PermissionChecker.REQUEST_CODE.
        choosePhotoSource(0);
        assertEquals(123, shadowOf(profile).getLastRequestedPermission().requestCode);
        // The newest start is the permission request, not the camera.
        assertEquals(123, shadowOf(profile).getNextStartedActivityForResult().requestCode);

        // A denial shows a toast and starts nothing. A later grant under the same code resumes the
        // camera choice made before the request.
        profile.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission to select image !", ShadowToast.getTextOfLatestToast());

        profile.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(0, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }
}

/*
 * Screen for editing the contact's name, last-seen text and photo, all kept in static ProfileData
 * fields that the chat screen also reads in its onResume. Menu items open either a text dialog or
 * a photo-source dialog. The chosen photo source is remembered in pendingPhotoSource. A permission
 * check then either launches the camera or library picker at once, or leaves that to
 * onRequestPermissionsResult. onActivityResult routes the returned Intent by request code to
 * saveCameraPhoto or loadLibraryPhoto, and onResume repaints the title, last-seen text and image
 * from ProfileData.
 */
package com.lanvedor.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedor.chat.custom.FilePathResolver;
import com.lanvedor.chat.custom.PermissionChecker;
import com.lanvedor.chat.custom.ProfileData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import whatsapp.open.com.openwhatsapp.R;

public class ContactProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private CollapsingToolbarLayout collapsingToolbar;

    private AppBarLayout appBar;
    private Toolbar toolbar;

    ImageView profileImageView;
    ImageView backButton;
    private TextView lastSeenView;

    private boolean isNameEditable = false;
    private boolean isLastSeenVisible = true;

    Context context;
    android.support.v7.app.AlertDialog.Builder alertBuilder;
    /**
     * The two request codes, 0 and 1, are what onActivityResult uses to tell the camera result
     * from the library result.
     */
    private int takePhotoRequestCode = 0;
    private int pickPhotoRequestCode = 1;
    /**
     * Set in the photo-source dialog before the permission check, so onRequestPermissionsResult
     * can resume the chosen action; it is null until an item is picked.
     */
    private String pendingPhotoSource;

    /**
     * fieldName selects the field to change: "name" or "lastSeen", compared without case. Any other
     * value only shows the toast. Empty input leaves ProfileData unchanged.
     */
    private void showEditDialog(String fieldName) {
        // A new builder is made on each call, and the field only keeps the latest one.
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertBuilder.setTitle("WhatsApp");
        alertBuilder.setMessage("Select WhatsApp Profile Details");
        final EditText editText = new EditText(context);
        alertBuilder.setView(editText);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = editText.getEditableText().toString();
                // Only a truly empty string is skipped; whitespace-only text is still toasted and
                // saved.
                if (!text.isEmpty()) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    if (fieldName.equalsIgnoreCase("name"))
                        ProfileData.name = text;
                    else if (fieldName.equalsIgnoreCase("lastSeen"))
                        ProfileData.lastSeen = text;

                }
                dialogInterface.dismiss();
                // Calls onResume directly so the header repaints with the new value at once.
                onResume();

            }
        });
        alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling leaves ProfileData untouched.
                dialogInterface.cancel();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void saveCameraPhoto(Intent data) {
        // With no output Uri supplied by launchCamera, the camera returns only a small thumbnail
        // Bitmap in the "data" extra.
        Bitmap thumbnailImage = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is compressed to JPEG at quality 90 in memory first, then written to disk in a
        // single call.
        thumbnailImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named after the current time in milliseconds, in the root of external
        // storage.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The in-memory thumbnail, not the saved file, becomes the profile photo.
        ProfileData.photo = thumbnailImage;
        profileImageView.setImageBitmap(ProfileData.photo);
    }

    private void loadLibraryPhoto(Intent data) {
        // Resolves the returned content Uri to a file path, which is used for decoding and
        // logging.
        String path = FilePathResolver.resolve(context, data.getData());
        Bitmap bmp = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        if (bmp != null && profileImageView.getWidth() > 0 && profileImageView.getHeight() > 0)
            bmp = Bitmap.createScaledBitmap(bmp, profileImageView.getWidth(), profileImageView.getHeight(), true);
        Log.i(getLocalClassName(), "onActivityResult: file path : " + path);
        try {
            // The full image is read again from the content Uri; if that throws IOException,
            // ProfileData.photo keeps its old value.
            Bitmap thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            ProfileData.photo = thumbnail;
            profileImageView.setImageBitmap(ProfileData.photo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showPhotoSourceDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Permission is checked for every tapped item, Cancel included. If the check
                // returns false, nothing launches here, and only a grant in
                // onRequestPermissionsResult starts the pending action.
                boolean result = PermissionChecker.checkPermission(context);
                if (items[item].equals("Take Photo")) {
                    // Items are matched by their label text, so these strings must stay identical
                    // to the ones compared in onRequestPermissionsResult.
                    pendingPhotoSource = "Take Photo";
                    if (result)
                        launchCamera();
                } else if (items[item].equals("Choose from Library")) {
                    pendingPhotoSource = "Choose from Library";
                    if (result)
                        launchLibraryPicker();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void launchLibraryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Asks for any image through ACTION_GET_CONTENT inside a chooser; the result comes back
        // with pickPhotoRequestCode.
        startActivityForResult(Intent.createChooser(
                intent,
                "Select File"), pickPhotoRequestCode);
    }

    private void launchCamera() {
        // No EXTRA_OUTPUT is given, so the result carries only a thumbnail.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), takePhotoRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and any other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickPhotoRequestCode) {
                loadLibraryPhoto(data);
            } else if (requestCode == takePhotoRequestCode) {
                saveCameraPhoto(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v == backButton)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_profile);

        // Kept so dialogs and toasts built inside listeners have a Context.
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        profileImageView = (ImageView) findViewById(R.id.profile_image);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        lastSeenView = (TextView) findViewById(R.id.txt_last_seen);

        setSupportActionBar(toolbar);

        // The title is set here and again in every onResume.
        collapsingToolbar.setTitle(ProfileData.name);
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three known items return true; anything else goes to super and returns what super
        // returns.
        int id = item.getItemId();

        if (id == R.id.action_edit_name) {
            showEditDialog("name");
        } else if (id == R.id.action_edit_profile_image) {
            showPhotoSourceDialog();
        } else if (id == R.id.action_edit_lastseen) {
            showEditDialog("lastSeen");
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Only PermissionChecker's request code is handled. The first grant result decides
            // whether the pending camera or library action runs. An empty array counts as a refusal.
            case PermissionChecker.REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // These compare against the same label strings that showPhotoSourceDialog
                    // stores.
                    if (pendingPhotoSource.equals("Take Photo")) {
                        launchCamera();
                    } else if (pendingPhotoSource.equals("Choose from Library")) {
                        launchLibraryPicker();
                    }
                } else {
                    // Shown when the result arrays are empty or the first result is a denial; the
                    // pending source stays set.
                    Toast.makeText(context, "Please allow permission to select image !", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null ProfileData.photo clears the image view.
        collapsingToolbar.setTitle(ProfileData.name);
        lastSeenView.setText(ProfileData.lastSeen);
        profileImageView.setImageBitmap(ProfileData.photo);

    }
}

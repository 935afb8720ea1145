/*
 * Start screen whose buttons open a choice of picture source, the settings screen or a store
 * search. A picked or captured image's URI is passed to EditPhotoActivity as the "uri" extra. For
 * the camera, an empty timestamped file is first created under the wormy folder and its URI is
 * kept in cameraImageUri, and onActivityResult reads that field rather than the returned intent.
 * The options menu offers email feedback with the device model and OS version in the body. Back
 * ends the whole process, and the lifecycle hooks drive the ad layout, the ad manager and the
 * analytics agent.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;

import net.prinevan.ad.AdLayout;
import net.prinevan.ad.PushAdManager;
import net.prinevan.ad.manager.AdManager;

/**
 * main activity
 * 
 */

public class WormyActivity extends Activity implements View.OnClickListener {

    // //////////////////////////////////////////////////////////////////////////
    // variable - constants
    private static final File CAMERA_IMAGE_DIR = new File(Environment
            .getExternalStorageDirectory()
            + "/" + "wormy");

    /**
     * Request codes that let onActivityResult tell a gallery result from a camera result.
     */
    private static final int GET_GALLERY_IMAGE = 0;

    private static final int GET_CAMERA_IMAGE = 1;

    // //////////////////////////////////////////////////////////////////////////
    // variable - widgets
    /** select pic button */
    private Button selectPic;
    
    private Button setting;
    
    private Button more;
    
    private AdLayout adLayout;

    /** uri of the picture taken by camera */
    private Uri cameraImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        selectPic = (Button) findViewById(R.id.btn_get_image);
        setting = (Button) findViewById(R.id.btn_setting);
        more = (Button) findViewById(R.id.btn_more);
        
        selectPic.setOnClickListener(this);
        setting.setOnClickListener(this);
        more.setOnClickListener(this);

        
        adLayout = (AdLayout)findViewById(R.id.adlayout);
        PushAdManager pushAdmanager = new PushAdManager(this);
        // request push ads or recommended apps on start
        pushAdmanager.getAdOrRecommendAppsForPush(-1, "start");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLayout != null) {
            adLayout.onDestroy();
        }
        // Besides releasing its own layout, the main screen calls the static ad manager teardown.
        AdManager.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_image) {
            getImage();
        } else if (v.getId() == R.id.btn_more) {
            // The catch keeps the screen running when no app can open the market link.
            try {
                Uri uri = Uri.parse("market://search?q=pub:\"Example Studio\"");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_setting) {
            startActivity(new Intent(this, Setting.class));
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // function - select picture

    /**
     * dialog for select picture
     */
    private void getImage() {
        CharSequence[] items = {
                getText(R.string.gallery), getText(R.string.camera)
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the item index, so 0 and 1 match the gallery and camera entries in the
                // order of items.
                switch (which) {
                case 0:
                    getImageByGallery();
                    break;
                case 1:
                    getImageByCamera();
                    break;
                default:
                    break;
                }
            }
        };

        new AlertDialog.Builder(this).setTitle(R.string.get_image_title).setItems(items, listener)
                .show();
    }

    /**
     * get image by gallery
     */
    private void getImageByGallery() {
        // This picks from the images on shared (external) storage, where the user's photos are.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GET_GALLERY_IMAGE);
    }

    /**
     * get image by camera
     */
    private void getImageByCamera() {
        // The URI is cleared first, so an earlier capture's URI is not reused when storage is
        // unavailable.
        String status = Environment.getExternalStorageState();
        cameraImageUri = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            if (!CAMERA_IMAGE_DIR.exists()) {
                CAMERA_IMAGE_DIR.mkdirs();
            }

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // A millisecond timestamp gives each capture its own file name ending in .jpg.
            String newImageName = System.currentTimeMillis() + ".jpg";
            File newFile = new File(CAMERA_IMAGE_DIR, newImageName);
            // The file is created in advance; an IOException is only printed, and the camera is
            // still launched with this URI.
            if (!newFile.exists()) {
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cameraImageUri = Uri.fromFile(newFile);
            // With EXTRA_OUTPUT the camera writes the image to this file, which is why the result
            // handler reads cameraImageUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, GET_CAMERA_IMAGE);

        } else {
            // Without mounted external storage there is nowhere to write the photo, so only a
            // short message is shown.
            Toast.makeText(this, getText(R.string.camera_no_sdcard), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // function - handle picked picture

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancel, do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_GALLERY_IMAGE) {
                // The gallery returns the chosen content URI as the result intent's data.
                Uri imageUri = data.getData();
                String imageUriStr = imageUri.toString();
                startEdit(imageUriStr);
            } else if (requestCode == GET_CAMERA_IMAGE) {
                // The null check covers the case where no capture file was set.
                if (cameraImageUri != null) {
                    String imageUriStr = cameraImageUri.toString();
                    startEdit(imageUriStr);
                }
            }

        }

    }

    /**
     * start the edit activity
     */
    private void startEdit(String imageUriStr) {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        // EditPhotoActivity receives the image as a URI string under the key uri.
        intent.putExtra("uri", imageUriStr);

        startActivity(intent);
    }
    // //////////////////////////////////////////////////////////////////////////
    // menu override and feedback

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_feedback:
            feedback();
            break;
        default:
            break;
        }
        // The superclass call still runs after feedback, so default menu handling continues.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * feedback
     */
    private void feedback() {
        new AlertDialog.Builder(this).setTitle(getText(R.string.feedback)).setMessage(
                getText(R.string.feedback_info)).setPositiveButton(
                getText(R.string.feedback_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        feedbackSend();
                    }
                }).setNegativeButton(getText(R.string.feedback_close), new DialogInterface.OnClickListener() {

            // The close button only dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();

    }

    /**
     * call for email app
     */
    private void feedbackSend() {
        // ACTION_SENDTO with a mailto URI is answered by email apps; the subject and body go in as
        // plain extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("mailto:" + "feedback@wormy-app.example");
        intent.setData(uri);
        intent.putExtra("subject", "Wormy feedback");
        StringBuffer bodyBuffer = new StringBuffer();
        // The body starts with model, SDK level and release joined by underscores, then the
        // declaration text on the next line.
        bodyBuffer.append(Build.MODEL).append("_");
        bodyBuffer.append(Build.VERSION.SDK).append("_");
        bodyBuffer.append(Build.VERSION.RELEASE);
        bodyBuffer.append("\n");
        bodyBuffer.append(getText(R.string.feedback_declaration));
        intent.putExtra("body", bodyBuffer.toString());
        startActivity(intent);
    }

    // //////////////////////////////////////////////////////////////////////////
    // finish activity

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish followed by System.exit ends the whole process, not just this screen, so the
            // state held in WormyApplication is lost too.
            finish();
            System.exit(0);
        }

        // Other keys return false without calling super.onKeyDown.
        return false;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Reports pause and resume to the analytics agent, as Setting does.
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}

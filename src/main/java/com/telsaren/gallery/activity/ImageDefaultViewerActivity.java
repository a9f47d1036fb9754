/*
 * Shows one image handed over by another app in a full-screen, zoomable viewer, with delete and
 * share buttons in a custom action bar. onCreate builds the toolbar and resolves the intent's
 * content URI to a disk path through getPath. It keeps the resulting File in the file field, which
 * deleteImage and shareImage both read later. Tapping the image toggles the toolbar, the delete
 * button asks for confirmation before deleteImage runs, and the Up arrow closes the activity.
 */
package com.telsaren.gallery.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.TouchImageView;

import java.io.File;

public class ImageDefaultViewerActivity extends AppCompatActivity {

    TouchImageView ivDefaultViewer;
    /**
     * True while the toolbar is hidden and the background is black; each tap on the image flips
     * it.
     */
    boolean isHide = false;
    /**
     * Set only when an ACTION_VIEW URI resolves to a path; otherwise it stays null.
     */
    File file;
    Toolbar toolbar1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_default_viewer);
        toolbar1=findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar1);
        // The custom view is turned on and the default title off, so the inflated custom_actionbar
        // layout fills the bar next to the custom Up arrow.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_actionbar, null);
        // Of the shared action bar layout, only the block holding the action icons is shown here;
        // the title, pager and multi-select blocks are hidden.
        customView.findViewById(R.id.txt_title_ac).setVisibility(View.GONE);
        customView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        customView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        ImageView imgDelete= customView.findViewById(R.id.allphotos_delete);
        final ImageView imgShare= customView.findViewById(R.id.allphotos_share);
        ImageView imgRefresh= customView.findViewById(R.id.img_refresh);
        // Delete and share are shown and refresh is hidden, because the viewer acts on a single
        // file.
        imgDelete.setVisibility(View.VISIBLE);
        imgShare.setVisibility(View.VISIBLE);
        imgRefresh.setVisibility(View.GONE);
        getSupportActionBar().setCustomView(customView);
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ivDefaultViewer=findViewById(R.id.image_default_viewer);
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_VIEW intents carry a URI to show. Any other action leaves the viewer empty
        // and file null, so delete and share do nothing.
        if (Intent.ACTION_VIEW.equals(action)) {
            try {
                // A null path from getPath makes new File throw NullPointerException; the catch
                // below absorbs it and file stays null.
                String path = getPath(intent.getData());
                file = new File(path);
                Log.e("safe_gallery1111111111", "====>>>>" + file.getAbsolutePath());
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .override(1000, 1000).placeholder(R.drawable.bg_image);
                Glide.with(this).load("file://" + file.getAbsolutePath()).apply(options).into(ivDefaultViewer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("default video viewer", "intent was something else: " + action);
        }
        ivDefaultViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the toolbar hidden, a tap brings it back over white; with it shown, a tap
                // hides it over black.
                if (isHide){
                    toolbar1.setVisibility(View.VISIBLE);
                    ivDefaultViewer.setBackgroundColor(Color.WHITE);
                    isHide=false;
                }else {
                    toolbar1.setVisibility(View.GONE);
                    ivDefaultViewer.setBackgroundColor(Color.BLACK);
                    isHide=true;
                }
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK calls deleteImage; CANCEL just dismisses the dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(ImageDefaultViewerActivity.this).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteImage();

                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                alertDialog.dismiss();
                            }
                        });

                alertDialog.show();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    /**
     * Queries the MediaStore DATA column (the file path on disk) for the URI and returns the first
     * row's value, or null when the resolver gives no cursor. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider does not expose that column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the viewer; every other item falls through to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }else
        return super.onOptionsItemSelected(item);
    }

    /**
     * The MediaStore entry is removed and a rescan started only after the file is actually
     * deleted. If no file was resolved, the file is missing or deletion fails, the activity stays
     * open.
     */
    public void deleteImage() {
        if (file != null && file.exists()) {
            if (file.delete()) {
                // These steps run only after the disk delete succeeds, and finish then closes the
                // viewer because nothing is left to show.
                Util.deleteFileFromMediaStore(getContentResolver(), file);
                new MyMediaScannerConnectionClient(this, file, "");
                finish();
            }
        }
    }
    public void shareImage(){
        // Nothing to share when no file was resolved from the intent.
        if (file == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The authority is the package name plus a fixed suffix and must match the FileProvider
        // declared for the app; getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".my.package.name.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share via"));}
}

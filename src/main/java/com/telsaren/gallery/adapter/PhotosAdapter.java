/*
 * Binds one RecyclerView row per folder in al_menu. Each row has a carousel ViewPager of the
 * folder's images, its name and photo count, a selection check mark and an overflow menu.
 * Selection lives in the caller's check_state map, keyed by adapter position. The running total is
 * kept in the static PhotoFragment.count and mirrored into the title and action buttons of
 * MainPhotoVideoFragment. The "private" menu action runs a background task that encrypts each
 * photo, checks that it decrypts, records it in the database and deletes the original, then
 * rebuilds the main fragment. The constructor registers a receiver for "BackManageExit" that
 * clears all selections, and myOnDestroy must be called to unregister it.
 */
package com.telsaren.gallery.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.PrivateFragment;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SelectClick;
import com.telsaren.gallery.model.GetAllImg;
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Encryptor;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.Holder> {


    Context context;
    ArrayList<Model_Image> al_menu;
    /**
     * This maps an adapter position to whether that folder row is selected; the caller shares it,
     * and every bound position gets an entry.
     */
    Map<Integer, Boolean> check_state;
    SelectClick selectClick;
    RecyclerClick clickDrive;



    DatabaseHelper dbHelper;
    /**
     * These are the favourite paths from PrefFavourite, reloaded on every bind; the private-folder
     * loop checks them before removing a deleted photo from favourites.
     */
    List<String> mList;
    PrefFavourite favourite;
    FragmentManager fragManager;
    ArrayList<Integer> aryListPosData = new ArrayList<>();

    public PhotosAdapter(Context mContext, ArrayList<Model_Image> al_menu, Map<Integer, Boolean> mCheckedState, SelectClick selectClick, RecyclerClick clickDrive) {
        this.context = mContext;
        this.al_menu = al_menu;
        this.check_state = mCheckedState;
        this.selectClick = selectClick;
        this.clickDrive=clickDrive;
        // Each adapter instance registers this receiver once, and myOnDestroy must be called
        // exactly once to pair with it.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("BackManageExit"));
        // The context must be an AppCompatActivity, or this cast throws.
        fragManager = ((AppCompatActivity) context).getSupportFragmentManager();
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_photos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        aryListPosData.clear();
        // Favourites and the database helper are rebuilt on every bind, so the fields always hold
        // the most recent copies.
        favourite = new PrefFavourite();
        mList = favourite.getPath(context);
        dbHelper = new DatabaseHelper(context);

        holder.checkFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the click happens, not captured at bind time, so it
                // follows rows that have shifted since. The containsKey check keeps get from
                // returning null before it is unboxed.
                if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                    holder.checkFolder.setImageResource(R.drawable.ic_unchecked);
                    holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    check_state.put(holder.getAdapterPosition(), false);
                    PhotoFragment.count--;
                    selectClick.onClick(holder.getAdapterPosition(), false);
                    MainPhotoVideoFragment.textViewTitleMain.setText(PhotoFragment.count + " Selected");

                    // For example, with 2 folders selected, deselecting one shows "1 Selected",
                    // and deselecting the last restores "Gallery" and hides the private, cloud and
                    // delete actions.
                    if (PhotoFragment.count == 0) {
                        MainPhotoVideoFragment.textViewTitleMain.setText("Gallery");
                        MainPhotoVideoFragment.mPrivateFolder.setVisibility(View.GONE);
                        MainPhotoVideoFragment.mCloudFolder.setVisibility(View.GONE);
                        MainPhotoVideoFragment.mDeleteFolder.setVisibility(View.GONE);
                    }


                } else {
                    // Selecting raises the shared count and shows the selection bar and the three
                    // folder actions.
                    check_state.put(holder.getAdapterPosition(), true);
                    PhotoFragment.count++;
                    selectClick.onClick(holder.getAdapterPosition(), true);
                    MainPhotoVideoFragment.textViewTitleMain.setText(PhotoFragment.count + " Selected");

                    MainActivity.layoutSelectFolder.setVisibility(View.VISIBLE);
                    MainPhotoVideoFragment.mPrivateFolder.setVisibility(View.VISIBLE);
                    MainPhotoVideoFragment.mCloudFolder.setVisibility(View.VISIBLE);
                    MainPhotoVideoFragment.mDeleteFolder.setVisibility(View.VISIBLE);

                    holder.checkFolder.setImageResource(R.drawable.check_mark);
                    holder.mainLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));
                }

            }
        });

        // A recycled holder may still show the previous row's look, so the stored state is
        // reapplied here. Positions with no entry yet are written as false.
        if (check_state.containsKey(position) && check_state.get(position)) {
            holder.mainLayout.setSelected(true);
            check_state.put(position, true);
            holder.checkFolder.setImageResource(R.drawable.check_mark);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));

        } else {
            holder.mainLayout.setSelected(false);
            check_state.put(position, false);
            holder.checkFolder.setImageResource(R.drawable.ic_unchecked);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));

        }



        // Each bind builds a new page adapter over this folder's image paths, with the row index
        // passed as the folder position.
        PhotoPageAdapter adapter = new PhotoPageAdapter(context, al_menu.get(position).getAll_imgpath(), position);

        holder.viewPager.setAdapter(adapter);
        // The carousel starts on the third image; ViewPager clamps this to the last page when the
        // folder has fewer images.
        holder.viewPager.setCurrentItem(2);
        // Turning off child clipping lets neighbouring pages show beside the current one. The
        // offscreen limit keeps three pages on each side built so the transformer can scale them.
        holder.viewPager.setClipChildren(false);
        holder.viewPager.setPageMargin(context.getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        holder.viewPager.setOffscreenPageLimit(3);
        holder.viewPager.setPageTransformer(false, new CarouselEffectTransformer(context));
        try {

            holder.txtFolderName.setText(al_menu.get(position).getStr_folder());
            // The count shown uses getTest_all_imgpath, the same list the private-folder loop
            // walks, while the pager shows getAll_imgpath.
            holder.txtFolderSize.setText(al_menu.get(position).getTest_all_imgpath().size() + " PHOTOS");
        } catch (Exception e) {
            e.printStackTrace();

        }
          holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.inflate(R.menu.main_option_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mopt_private:

                                // Making a folder private needs a security password. Without one,
                                // the dialog's OK button opens PrivateFragment instead.
                                if (MainPhotoVideoFragment.securityPwd != null) {
                                    PhotosFolderPrivate photosFolderPrivate = new PhotosFolderPrivate(holder.getAdapterPosition());
                                    photosFolderPrivate.execute();

                                } else {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                    alertDialog.setMessage("You want to save image in private, First set Security password.");

                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                    Fragment fragment = new PrivateFragment();
                                                    MainActivity.fab.setVisibility(View.GONE);
                                                    FragmentTransaction ft = fragManager.beginTransaction();
                                                    ft.add(R.id.layout_container, fragment, "PrivateFragment");
                                                    ft.commit();
                                                }
                                            });
                                    alertDialog.show();
                                }


                                return true;


                            case R.id.mopt_drive:

                                // The drive action is handed to the caller's RecyclerClick along
                                // with the row's current position.
                                clickDrive.onClick(holder.getAdapterPosition());




                                return true;


                        }
                        // Returning false leaves any other menu item unhandled here.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return al_menu.size();
    }


    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action. A matching broadcast clears every
            // selection and rebinds all rows, and the rebind writes each position back as false.
            if (intent.getAction().equals("BackManageExit")) {
                Bundle args = intent.getExtras();
                String backValue = args.getString("backexit");
                check_state.clear();
                notifyDataSetChanged();
            } else {
                Log.e("delete image value", "..wwwwwww");
            }

        }
    };

    public void PhotosFolderPrivate(int position) {
        // This walks the folder's photos from last to first. For each one it derives a vault name
        // by dropping the extension after the last dot and adding ".enc". For example,
        // "/x/IMG_1.jpg" becomes "IMG_1.enc" under ENCRP on external storage, and a name with no
        // dot, "notes", becomes "notes.enc". "a.jpg" and "a.png" both map to "a.enc", so the
        // second one hits the exists check below.
        for (int d = al_menu.get(position).getTest_all_imgpath().size() - 1; d >= 0; d--) {
            String strFilePath = al_menu.get(position).getTest_all_imgpath().get(d).getStr_path();
            File filePrivate = new File(strFilePath);
            String ext = filePrivate.getName().lastIndexOf(".") < 0 ? "" : filePrivate.getName().substring(filePrivate.getName().lastIndexOf("."));
            String strFileName = filePrivate.getName().substring(0, filePrivate.getName().length() - ext.length()) + ".enc";
            String encfilename = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + strFileName;
            new File(encfilename).getParentFile().mkdirs();
            // A photo of the same name hidden before (from another folder) keeps its vault file; this one stays as it is.
            if (new File(encfilename).exists() || !Encryptor.encryptFile(Util.sha256(), filePrivate, new File(encfilename))) {
                continue;
            }

            // The new vault file is decrypted into the app's private files directory under the
            // original name as a check. If that fails, the vault file is removed and the photo is
            // left untouched.
            String decryPath = context.getFilesDir() + "/.ENCFOLDER/" + filePrivate.getName();
            new File(decryPath).getParentFile().mkdirs();
            if (!Encryptor.decryptFile(Util.sha256(), new File(encfilename), new File(decryPath))) {
                new File(encfilename).delete();
                continue;
            }

            // The database row is written and the original is deleted only after both encryption
            // and decryption succeed, so a failed step never loses the only copy.
            dbHelper.insertHideImg(strFilePath, encfilename);
            if (filePrivate.exists()) {
                boolean success = filePrivate.delete();
                if (success) {
                    // After a successful delete, the photo is also removed from MediaStore and, if
                    // listed, from the favourites.
                    Util.deleteFileFromMediaStore(context.getContentResolver(), filePrivate);
                    if (mList != null && mList.size() != 0) {
                        for (String item : mList) {
                            if (item.equals(strFilePath)) {
                                PrefFavourite favourite = new PrefFavourite();
                                favourite.removeImagePath(context, strFilePath);

                            }
                        }
                    }

                } else {
                    Log.e("-->", "file not Deleted :");
                }
                // This client is created for any original that existed, whether or not the delete
                // succeeded.
                new MyMediaScannerConnectionClient(context, filePrivate, "");
            }
        }

    }

    /**
     * onPreExecute shows a spinner on the UI thread. doInBackground runs the encrypting loop for
     * the chosen row, then starts Util.ScanFilesAll over the external storage root. onPostExecute
     * refreshes the list and the main fragment.
     */
    class PhotosFolderPrivate extends AsyncTask<String, Integer, String> {
        int pos;
        ProgressDialog progressDialog;

        public PhotosFolderPrivate(int pos) {
            this.pos = pos;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... strings) {
            PhotosFolderPrivate(pos);
            File sdcard = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAll(context, sdcard, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The refresh waits 1000 ms. The Handler binds to the looper of the thread running
            // onPostExecute, which is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    notifyDataSetChanged();
                    // This needs a fragment tagged "MainPhotoVideoFragment". Detaching and then
                    // reattaching it in one transaction rebuilds its view hierarchy so it reloads
                    // the folders.
                    Fragment fragment = fragManager.findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                    fragTransaction.detach(fragment);
                    fragTransaction.attach(fragment);
                    fragTransaction.commit();
                }
            }, 1000);

        }
    }

    /**
     * Scales and shifts each carousel page by how far its centre sits from the pager's centre.
     * This way the middle page is full size and its neighbours shrink and slide inward.
     */
    class CarouselEffectTransformer implements ViewPager.PageTransformer {

        private ViewPager viewPager;

        private int maxTranslateOffsetX;


        CarouselEffectTransformer(Context context) {
            // The largest sideways shift is 550dp, converted to pixels once.
            maxTranslateOffsetX = dp2px(context, 550);
        }

        @Override
        public void transformPage(@NonNull View view, float v) {
            if (viewPager == null) {
                // The pager is taken from the first page seen and reused for later pages.
                viewPager = (ViewPager) view.getParent();
            }

            // For example, take a 1000 px pager and a 600 px page at left 700 with no scroll. The
            // page centre is at 1000, so the offset is 500. The rate is 500*0.38/1000 = 0.19,
            // giving a scale of 0.81 and a translation of -0.19 times the maximum shift. A centred
            // page gets rate 0, scale 1 and no shift.
            int leftInScreen = view.getLeft() - viewPager.getScrollX();
            int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
            int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
            float offsetRate = (float) offsetX * 0.38f / viewPager.getMeasuredWidth();
            float scaleFactor = 1 - Math.abs(offsetRate);

            // Scale and shift are applied only while the factor is positive, which means within
            // about 2.6 pager widths (1/0.38) of the centre. Pages beyond that keep their earlier
            // values.
            if (scaleFactor > 0) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                view.setTranslationX(-maxTranslateOffsetX * offsetRate);
            }

            // The elevation equals the scale, so pages nearer the centre draw above their
            // neighbours.
            ViewCompat.setElevation(view, scaleFactor);
        }

        private int dp2px(Context context, float dipValue) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, at density
            // 2.75, 550 dp gives 1512.5 + 0.5, which is 1513 px.
            return (int) (dipValue * scale + 0.5f);
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView txtFolderName, txtFolderSize;
        ViewPager viewPager;
        ImageView checkFolder, ivMenu;

        LinearLayout mainLayout;

        /**
         * The holder looks up each row's views once by id, so binding does not search the layout
         * again.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewpager);
            txtFolderName = itemView.findViewById(R.id.txt_folder_name);
            txtFolderSize = itemView.findViewById(R.id.txt_folder_size);
            ivMenu = itemView.findViewById(R.id.iv_menu);
            checkFolder = itemView.findViewById(R.id.check_folder);
            mainLayout = itemView.findViewById(R.id.main_layout);

        }
    }
}

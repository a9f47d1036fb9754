/*
 * Shows the hidden images of one folder of MainActivity.hideImgArrayList in a full-screen pager,
 * with a carousel strip of previews under it, and acts on the current image: share, delete,
 * restore, show info, set as, slideshow or wallpaper. The "position" argument picks the folder
 * (int_position) and "pos" picks the first page; the main pager and the preview pager keep each
 * other on the same page through their page-change listeners. Tapping an image toggles the toolbar
 * and preview strip, and isTapImage records which state is showing so every page background, kept
 * in pageMapTap, can follow it. Restore and delete find the tblhideimg row whose location equals
 * the current page's encrypted path and remove its files and row. After a one-second delay, the
 * current index is dropped from the folder's three parallel lists and both adapters are notified.
 */
package com.telsaren.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PreviewPrivateImagePageAdapter;
import com.telsaren.gallery.adapter.PrivatePhotoPagerAdapter;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * One folder's private images; most state lives in package-private fields shared by the listeners
 * and tasks declared inside onCreateView and this class.
 */
public class PrivatePhotoPagerFragment extends Fragment {
   CustomViewPager pager;
   ViewPager previewPager;
   /**
    * Built in onResume rather than onCreateView, so each resume gets a fresh adapter over the
    * current lists.
    */
   PrivatePhotoPagerAdapter adapter;
   View rootView;
   /**
    * True while the toolbar and preview strip are shown and pages have a white background; false
    * in the black, chrome-free mode.
    */
   boolean isTapImage;
   TextView textViewTitle;
   Handler handler;
   /**
    * The slideshow runnable; it reposts itself on handler until removed.
    */
   Runnable Update;
   /**
    * int_position is the folder index, pos the page opened first, and currentPage the slideshow's
    * page counter.
    */
   int currentPage = 0, pos, int_position;
   private SetOnImageClick imageClick;
   private RecyclerClick previewClick;
   /**
    * Preview page views keyed by page index, handed to PreviewPrivateImagePageAdapter and read
    * here to swap the selected border.
    */
   private Map<Integer, View> pageMap = new HashMap<>();
   /**
    * Preview pages before and after the latest preview selection, used to move the highlight
    * border.
    */
   int currentPosition = 0, previousPosition = 0;
   View viewPreview, previousView;
   PreviewPrivateImagePageAdapter previewAdapter;
   DatabaseHelper databaseHelper;
   SQLiteDatabase database;
   RelativeLayout layoutPreviewImg;
   /**
    * Main pager page views keyed by page index, handed to PrivatePhotoPagerAdapter and read here
    * to recolour page backgrounds.
    */
   private Map<Integer, View> pageMapTap = new HashMap<>();
   View viewTap;
   /**
    * Main pager tracking: the settled page, the page predicted to settle next while dragging, and
    * the last scroll state.
    */
   int mCurrentSelectedScreen = 0, mNextSelectedScreen = 0,  mCurrentPagerState = 0;


   public PrivatePhotoPagerFragment() {
      // Starts with the chrome shown, which matches the white background setPageBackground gives
      // pages.
      isTapImage = true;
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Drops items contributed by the activity so only the pmenu entries are offered on this
      // screen.
      menu.clear();
      inflater.inflate(R.menu.pmenu, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // The action bar gets a custom view whose delete, unlock and share icons act on the current
      // page.
      rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
      LayoutInflater inflater1 = LayoutInflater.from(getActivity());
      View customView = inflater1.inflate(R.layout.custom_actionbar, null);
      textViewTitle = customView.findViewById(R.id.txt_title_ac);
      ImageView imageViewDelete = customView.findViewById(R.id.img_delete_vp);
      ImageView imageViewEdit = customView.findViewById(R.id.img_edit_vp);
      ImageView imageViewShare = customView.findViewById(R.id.img_share_vp);
      // The edit slot shows an unlocked icon here because it restores the image rather than
      // editing it.
      imageViewEdit.setImageResource(R.drawable.ic_unlocked);
      textViewTitle.setText("");
      ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
      // Of the custom bar's three sections only the view-pager actions stay visible.
      customView.findViewById(R.id.layout).setVisibility(View.GONE);
      customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
      customView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);
      pager = rootView.findViewById(R.id.vp_photos);
      previewPager = rootView.findViewById(R.id.preview_viewpager);
      ImageView favouriteImageView = rootView.findViewById(R.id.btn_favourite);
      layoutPreviewImg = rootView.findViewById(R.id.layout_preview_viewpager);
      favouriteImageView.setVisibility(View.GONE);
      // Hides the status bar for the whole activity window while this screen is shown.
      getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      Bundle bundle = getArguments();
      // getArguments must supply both ints; a missing key reads as 0, the first folder or first
      // page.
      int_position = bundle.getInt("position");
      pos = bundle.getInt("pos");
      Log.e("pos", "pos" + int_position);

      imageClick = new SetOnImageClick() {

         @Override
         public void onImgClick(boolean b) {
            viewTap = pageMapTap.get(pager.getCurrentItem());
            // true enters the black viewing mode with toolbar and strip hidden; false restores
            // them on white.
            if (b) {
               MainActivity.toolbar.setVisibility(View.GONE);
               layoutPreviewImg.setVisibility(View.GONE);
               viewTap.setBackgroundColor(Color.BLACK);
               isTapImage = false;
            } else {
               MainActivity.toolbar.setVisibility(View.VISIBLE);
               layoutPreviewImg.setVisibility(View.VISIBLE);
               viewTap.setBackgroundColor(Color.WHITE);
               isTapImage = true;
            }
         }
      };

      previewClick = new RecyclerClick() {
         @Override
         public void onClick( int position) {
            // Moving the main pager fires its onPageSelected, which moves the preview strip to the
            // same page.
            pager.setCurrentItem(position);
         }
      };

      previewAdapter = new PreviewPrivateImagePageAdapter(getContext(), MainActivity.hideImgArrayList, int_position, previewClick, pageMap);
      previewPager.setAdapter(previewAdapter);
      // The strip starts on pos so it matches the page onResume will show in the main pager.
      previewPager.setCurrentItem(pos);
      previewPager.setClipChildren(false);
      previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
      // Three pages on each side stay built, so the carousel can show neighbouring previews around
      // the centre one.
      previewPager.setOffscreenPageLimit(3);
      previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));
      // Colours the page about to settle while it is still being dragged, so its background is
      // right before onPageSelected.
      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While settling, the target is already decided and onPageSelected sets the colour, so
            // scroll callbacks are ignored.
            if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
               if(position == mCurrentSelectedScreen) {
                  // Under half a page of offset predicts position + 1, otherwise position. From
                  // page 2 toward 3, position 2 with offset 0.3 predicts 3; from page 2 toward 1,
                  // position 1 with offset 0.9 predicts 1.
                  if (positionOffset < 0.5) {
                     // setPageBackground runs only when the prediction changes, not on every
                     // scroll frame.
                     if (position + 1 != mNextSelectedScreen) {
                        mNextSelectedScreen = position + 1;
                        setPageBackground(mNextSelectedScreen);
                     }
                  } else {
                     if (position != mNextSelectedScreen) {
                        mNextSelectedScreen = position;
                        setPageBackground(mNextSelectedScreen);
                     }
                  }
               } else {
                  // Same prediction rule when the drag did not start from the settled page.
                  if (positionOffset < 0.5) {
                     if (position + 1 != mNextSelectedScreen) {
                        mNextSelectedScreen = position + 1;
                        setPageBackground(mNextSelectedScreen);
                     }
                  } else {
                     if (position != mNextSelectedScreen) {
                        mNextSelectedScreen = position;
                        setPageBackground(mNextSelectedScreen);
                     }
                  }
               }
            }
         }

         @Override
         public void onPageSelected(int position) {
            // Keeps the strip in step. Setting a ViewPager to the page it already shows does not
            // select it again, so the two listeners stop calling each other.
            previewPager.setCurrentItem(position);
            setPageBackground(position);
            // A settled page resets both trackers, so the next drag compares against it.
            mCurrentSelectedScreen = position;
            mNextSelectedScreen = position;
         }

         @Override
         public void onPageScrollStateChanged(int state) {
            mCurrentPagerState = state;
         }
      });

      previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Highlights the starting page's preview while the strip scrolls onto it, and clears
            // its border otherwise.
            viewPreview = pageMap.get(pos);
            previousView = pageMap.get(pos);

            if (pos == position) {
               viewPreview.setBackgroundResource(R.drawable.border_image);
            } else {
               previousView.setBackgroundResource(R.drawable.border_image_normal);
            }

         }

         @Override
         public void onPageSelected(int position) {
            // Selecting a preview moves the main pager, whose listener sets the strip to the page
            // it already shows.
            pager.setCurrentItem(position);
            // The old selection becomes previous before current is updated, so the border can move
            // from one to the other.
            previousPosition = currentPosition;
            previousView = pageMap.get(previousPosition);
            currentPosition = position;
            viewPreview = pageMap.get(currentPosition);
            // A page not built yet has no entry in pageMap, and the resulting failure is caught so
            // the selection still goes through.
            try {
               clearSelectionBackground(previousPosition);
               setSelectionBackground(currentPosition);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }
      });

      imageViewShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Shares the current image file through a content URI built by FileProvider from the
            // path in the folder's bitmap path list.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The authority is the app's package name plus a fixed suffix; getUriForFile throws
            // IllegalArgumentException if no provider matches it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".my.package.name.provider",
                    new File(MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().get(pager.getCurrentItem()))));
            startActivity(Intent.createChooser(shareIntent, "Share via"));
         }
      });

      imageViewDelete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            deleteImage();
         }
      });

      imageViewEdit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Restoring touches the database and files, so it runs as an AsyncTask behind a
            // spinner.
            new RemovePrivateImage().execute();
         }
      });

      return rootView;
   }

   /**
    * Uses viewPreview set by the caller, not the position argument.
    */
   private void setSelectionBackground(int position) throws Exception {
      viewPreview.setBackgroundResource(R.drawable.border_image);
   }

   private void clearSelectionBackground(int position) {
      // Only clears when the old page differs from the newly selected one, so reselecting a page
      // keeps its border.
      if (position != currentPosition) {
         previousView.setBackgroundResource(R.drawable.border_image_normal);
      }
   }

   private void setPageBackground(int pos) {
      // Pages that are not built have no map entry; the resulting exception is caught and printed.
      try {
         viewTap = pageMapTap.get(pos);
         // The colour follows the current tap mode, so a page scrolled into view matches the
         // others.
         if (isTapImage) {
            viewTap.setBackgroundColor(Color.WHITE);
         } else {
            viewTap.setBackgroundColor(Color.BLACK);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Rebuilt on each resume from the shared lists, so changes made elsewhere are shown; the
      // pager then returns to page pos.
      adapter = new PrivatePhotoPagerAdapter(getContext(), MainActivity.hideImgArrayList, int_position, imageClick, pageMapTap);
      pager.setAdapter(adapter);
      pager.setCurrentItem(pos);
   }


   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // A running slideshow stops with the screen, so it never reads a folder list rebuilt since.
      if (handler != null) {
         handler.removeCallbacks(Update);
      }
   }

   // Restores the current private image to its original location and removes its record. Returns
   // false when its row is kept: the copy back failed, so the image stays hidden.
   public boolean restorePrivateImage() {
      boolean restored = false;
      // Opens its own helper and closes the database at the end, so it can be called from the
      // background task.
      databaseHelper = new DatabaseHelper(getContext());
      database = databaseHelper.getReadableDatabase();
      // Reads every row and checks each one against the current page, rather than querying by
      // location.
      Cursor cursor = database.rawQuery("SELECT * FROM tblhideimg", null);
      // The encrypted path of the page showing when this runs identifies the row to restore.
      String encPath = MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().get(pager.getCurrentItem());
      if (cursor.getCount() > 0) {
         if (cursor.moveToFirst()) {
            int count = 0;
            do {
               try {
                  String location = cursor.getString(cursor.getColumnIndex("location"));
                  String imgorg = cursor.getString(cursor.getColumnIndex("image"));
                  // A row is only handled when the ENCRP folder exists on external storage.
                  String root = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";
                  File myDir = new File(root);
                  if (myDir.isDirectory()) {
                     File[] myFiles = myDir.listFiles();
                     if(encPath.equals(location))
                     {
                        // The hidden copy is found by file name in .ENCFOLDER. It is written back
                        // to the path stored in "image", then the hidden copy is deleted. A failed
                        // copy throws and skips every delete.
                        File privateDir = new File(getContext().getFilesDir() + "/.ENCFOLDER/");
                        if(privateDir.isDirectory())
                        {
                           File[] files = privateDir.listFiles();
                           for(int i=0; i<files.length; i++)
                           {
                              // The private copy is recognised by having the same file name as the
                              // original path stored in the row.
                              if(files[i].getName().equals(new File(imgorg).getName()))
                              {
                                 File file = new File(files[i].getAbsolutePath());
                                 // A failed copy throws into the catch below, so the hidden copy,
                                 // encrypted file and row are all kept and restored stays false.
                                 PrivateImageSave(file, new File(imgorg));
                                 // Built with the restored file so the media scanner can pick it
                                 // up again.
                                 MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(getContext(),
                                         new File(imgorg),"");
                                 files[i].delete();
                              }
                           }
                        }
                        // Removes the encrypted file at the row's location once the original is
                        // back.
                        new File(location).delete();
                        // Deletes every row with this location, so duplicate rows for the same
                        // image go too.
                        database.delete("tblhideimg", "location=?", new String[]{encPath});
                        restored = true;
                     }
                     count++;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            while (cursor.moveToNext());
         }
      }
      // Closed after the loop whether or not a row matched; with no match the result is false.
      cursor.close();
      database.close();
      return restored;
   }

   /**
    * Copies src to dst in 1 KB blocks, creating or overwriting dst. read returns -1 at the end,
    * which ends the loop. Failures are logged and rethrown, so the caller knows.
    */
   public void PrivateImageSave(File src, File dst) throws IOException {
      try {
         // dst is created or truncated by FileOutputStream before any byte is read.
         InputStream in = new FileInputStream(src);
         OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try {
               // Stops at -1, the end of the stream; a read of 0 bytes would also end the loop.
               while ((len = in.read(buf)) > 0) {
                  out.write(buf, 0, len);
               }
            } catch (IOException e) {
               e.printStackTrace();
               throw e;
            }finally {
               // The output is closed even when a read or write fails.
               out.close();
            }
         in.close();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         throw e;
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      }
   }

   public void deleteImage() {
      // Deletes only after the user confirms; CANCEL just dismisses the dialog.
      final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
      alertDialog.setMessage("You want to delete?");
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            // Same row scan as restorePrivateImage, but nothing is copied back, so the image is
            // gone for good.
            databaseHelper = new DatabaseHelper(getContext());
            database = databaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM tblhideimg", null);
            String encPath = MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().get(pager.getCurrentItem());
            if (cursor.getCount() > 0) {
               if (cursor.moveToFirst()) {
                  int count = 0;
                  do {
                     try {
                        String location = cursor.getString(cursor.getColumnIndex("location"));
                        String imgorg = cursor.getString(cursor.getColumnIndex("image"));
                        String root = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";
                        File myDir = new File(root);
                        if (myDir.isDirectory()) {
                           File[] myFiles = myDir.listFiles();
                           // Only the row whose location matches the current page's encrypted path
                           // is acted on.
                           if (encPath.equals(location)) {
                              new File(location).delete();
                              // The private copy lives in the app's files directory under
                              // .ENCFOLDER with the original's file name.
                              new File(getContext().getFilesDir() + "/.ENCFOLDER/" + new File(imgorg).getName()).delete();
                              // Deletes all rows with that location.
                              database.delete("tblhideimg", "location=?", new String[]{encPath});
                           }
                           count++;
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
                  while (cursor.moveToNext());
               }
            }
            cursor.close();
            database.close();
            // Started only after the database is closed, because ScanStorage rebuilds the image
            // lists.
            new ScanStorage().execute();
         }
      });
      alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            alertDialog.dismiss();
         }
      });
      alertDialog.show();
   }


   /**
    * Runs restorePrivateImage off the main thread behind a spinner and then updates the lists and
    * pagers on the main thread.
    */
   class RemovePrivateImage extends AsyncTask<String, Integer, String> {
      ProgressDialog progressDialogHide;

      @Override

      protected void onPreExecute() {
         super.onPreExecute();
         progressDialogHide = new ProgressDialog(getContext());
         progressDialogHide.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progressDialogHide.setMessage("please wait");
         progressDialogHide.show();
      }

      @SuppressLint("NewApi")
      @Override
      protected String doInBackground(String... strings) {
         // The boolean travels as "true" or "false" and is read back with Boolean.parseBoolean in
         // onPostExecute.
         return String.valueOf(restorePrivateImage());
      }

      @Override
      protected void onPostExecute(final String s) {
         super.onPostExecute(s);
         // The list is changed one second later on the main thread, where this Handler was
         // created, and both adapters are told afterwards. A page whose image stayed hidden stays.
         new Handler().postDelayed(new Runnable() {
            public void run() {
               // The screen may have gone within the delay; the lists are rebuilt when it comes back.
               if (!isAdded()) return;
               if (!Boolean.parseBoolean(s)) {
                  // On failure nothing is removed from the lists; only the spinner goes away.
                  progressDialogHide.dismiss();
                  return;
               }
               // Uses the page shown when the runnable runs, which is the one just restored unless
               // the user has swiped meanwhile. The three lists of the folder drop it together.
               int current = pager.getCurrentItem();
               // Off the last page first: the two pagers move each other, and neither may move
               // while the other still counts the removed page.
               pager.setCurrentItem(current == adapter.getCount() - 1 ? current - 1 : current, false);
               // The same index comes out of all three lists, keeping them aligned. With 5 images
               // on the last page 4, the pager first moves to 3 and then index 4 is removed; on
               // page 2 the pager stays and former page 3 becomes page 2.
               MainActivity.hideImgArrayList.get(int_position).getFolderImagePath().remove(current);
               MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().remove(current);
               MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().remove(current);
               // Both pagers read the same folder, so both are notified.
               adapter.notifyDataSetChanged();
               previewAdapter.notifyDataSetChanged();
               progressDialogHide.dismiss();
            }
         }, 1000);
      }
   }


   public void showInfoImage() {
      WindowManager windowManager;
      DisplayMetrics displayMetrics;
      // A title-less, full-screen, transparent-backed dialog that closes on an outside tap, back
      // or OK.
      final Dialog dialog = new Dialog(getContext());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.show_info_dialog);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);

      // Details come from the file path of the current page.
      String info = MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().get(pager.getCurrentItem());
      File file = new File(info);
      String dateTime = null, width = null, height = null;
      try {
         // Date and resolution are read from the file's EXIF tags; if the file cannot be read they
         // stay null.
         ExifInterface exifInterface = new ExifInterface(String.valueOf(file));
         dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
         height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
         width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
         exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE);
      } catch (IOException exception) {
         exception.printStackTrace();
      }
      TextView textViewPath = dialog.findViewById(R.id.txtpath);
      TextView textViewDateTime = dialog.findViewById(R.id.txtdatetime);
      TextView textViewMP = dialog.findViewById(R.id.txtmp);
      TextView BtnOk = dialog.findViewById(R.id.btnok_info);
      textViewDateTime.setText("DateTime:" + dateTime + "\n");
      // Shows the file name and full path.
      textViewPath.setText("\nName:" + file.getName() + "\n" + "\n" + "Path:" + info + "\n");
      DecimalFormat format = new DecimalFormat("0.00");
      // Integer division, so both values are truncated and always show ".00". 500,000 bytes gives
      // sizeKB = 488, shown as "488.00 KB". 3,500,000 bytes gives sizeKB = 3417 and sizeMB = 3,
      // shown as "3.00 MB".
      long sizeKB = file.length() / 1024;
      long sizeMB = file.length() / (1024 * 1024);
      // Under 1024 KB the size is given in KB, otherwise in MB.
      String size = sizeKB < 1024 ? format.format(sizeKB).concat(" KB") : format.format(sizeMB).concat(" MB");
      textViewMP.setText("Resolution:" + width + "*" + height + "\n" + "\n" + "Size:" + size);
      BtnOk.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
         }
      });
      windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      displayMetrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(displayMetrics);
      // The dialog spans the screen width and wraps its height.
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      dialog.show();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         // Offers the current image to other apps through ACTION_ATTACH_DATA, for example to set
         // it as a contact photo.
         case R.id.opt_psetas:
            File file = new File(MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().get(pager.getCurrentItem()));
            Uri uri =  FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".my.package.name.provider", file);
            Intent setas = new Intent(Intent.ACTION_ATTACH_DATA);
            setas.setDataAndType(uri, "image/*");
            setas.putExtra("mimeType", "image/*");
            // Without the read grant the receiving app could not open the content URI.
            setas.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(setas, "Set as:"));
            return true;
         case R.id.opt_psetinfo:
            showInfoImage();
            return true;
         case R.id.opt_psetslideshow:
            // The slideshow hides the toolbar and preview strip; they come back when an image tap
            // turns the chrome on again.
            MainActivity.toolbar.setVisibility(View.GONE);
            previewPager.setVisibility(View.GONE);
            slideShow();
            return true;
         case R.id.opt_psetwp:
            // Decodes the whole file at full size before handing it to the wallpaper manager.
            Bitmap bitmap = BitmapFactory.decodeFile(MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().get(pager.getCurrentItem()));
            WallpaperManager manager = WallpaperManager.getInstance(getContext());
            // A file that cannot be decoded gives no bitmap, and no wallpaper is set.
            if (bitmap == null) return true;
            try {
               // setBitmap throws IOException when the wallpaper cannot be set; it is printed and
               // no toast is shown.
               manager.setBitmap(bitmap);
               Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
               e.printStackTrace();
            }
            return true;
         default:
            // Items not in pmenu go to the default handling.
            return super.onOptionsItemSelected(item);
      }

   }


   /**
    * Advances every 2500 ms. With 5 images on page 4, currentPage becomes 5 and ViewPager clamps
    * that to 4; the next tick sees 5 == size and wraps to 0. The runnable reposts itself, so it
    * runs until its callbacks are removed from handler; a slideshow already running is stopped
    * first.
    */
   private void slideShow() {
      if (handler != null) {
         handler.removeCallbacks(Update);
      }
      handler = new Handler();
      Update = new Runnable() {
         @Override
         public void run() {
            // Wraps only after the counter has gone one past the last index.
            if (currentPage == MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size()) {
               currentPage = 0;
            } else {
               // Starts from the page shown, so a manual swipe during the slideshow moves where it
               // continues.
               currentPage = pager.getCurrentItem();
               currentPage++;
               Log.e("...", "pos" + currentPage);
            }
            // Animated, so the slideshow scrolls between pages rather than jumping.
            pager.setCurrentItem(currentPage, true);
            handler.postDelayed(Update, 2500);
         }
      };
      handler.postDelayed(Update, 2500);
   }

   /**
    * Runs after a delete: it starts a media scan of external storage, then drops the current page
    * from the lists one second later.
    */
   class ScanStorage extends AsyncTask<String, Integer, String> {

      ProgressDialog progressDialog;

      protected void onPreExecute() {
         super.onPreExecute();
         progressDialog = new ProgressDialog(getContext());
         progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progressDialog.setTitle("please wait.");
         progressDialog.show();
      }

      @Override
      protected String doInBackground(String... strings) {
         File root = new File(Environment.getExternalStorageDirectory().toString());
         // Only starts the scanner connection; the scan finishes later through ScanFilesAll's
         // callbacks, after this method has returned.
         new ScanFilesAll(getContext(), root, null);
         return null;
      }

      @Override
      protected void onPostExecute(String s) {
         super.onPostExecute(s);
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               if (!isAdded()) return;
               // The deleted image is the current page, so its index is removed from all three
               // lists.
               int current = pager.getCurrentItem();
               // Off the last page first, as in RemovePrivateImage.
               pager.setCurrentItem(current == adapter.getCount() - 1 ? current - 1 : current, false);
               MainActivity.hideImgArrayList.get(int_position).getFolderImagePath().remove(current);
               MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().remove(current);
               MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().remove(current);

               adapter.notifyDataSetChanged();
               previewAdapter.notifyDataSetChanged();
               progressDialog.dismiss();
               // Notifies the main adapter a second time when any folder is left.
               if(MainActivity.hideImgArrayList.size() != 0)
               {
                  adapter.notifyDataSetChanged();

               }
            }
         }, 1000);
      }
   }

   /**
    * Scans one path with the media scanner, then on completion asks for a storage rescan and
    * rebuilds the image lists on the main thread.
    */
   class ScanFilesAll implements MediaScannerConnection.MediaScannerConnectionClient {
      private String mFilename;
      private String mMimetype;
      private MediaScannerConnection mConn;
      Context context;

      public ScanFilesAll(Context context, File file,
                          String mimetype) {
         // The mimetype argument is not stored, so mMimetype stays null.
         mFilename = file.getAbsolutePath();
         mConn = new MediaScannerConnection(context, this);
         // Set before connecting: the connection can call onMediaScannerConnected at once.
         this.context = context;
         mConn.connect();
      }

      public void onMediaScannerConnected() {
         // With a null MIME type the media scanner infers the type from the path.
         mConn.scanFile(mFilename, mMimetype);
         Toast.makeText(context, "scanned", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onScanCompleted(String path, Uri uri) {
         // Broadcasts a scan request for the whole external storage directory.
         context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
         // Posted to the main looper so the list rebuild and toast run on the UI thread.
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(new Runnable() {
            @Override
            public void run() {
               Util.GetAllImagesScanne(context);
               Toast.makeText(context, "completed", Toast.LENGTH_SHORT).show();
            }
         });
         // The connection is released once this one scan has completed.
         mConn.disconnect();
      }
   }
}

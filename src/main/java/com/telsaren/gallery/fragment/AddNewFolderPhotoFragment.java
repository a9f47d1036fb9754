/*
 * Shows the photos of MainActivity.AllImages in a three-column grid, lets the user tick several,
 * and moves the ticked ones into the folder path given as the "foldername" argument. Ticks live in
 * check_state, a map shared with the adapter. The inner receiver shows or hides the Done button in
 * a custom action bar on the local actions deleteIntent and onClickIntent. Done starts
 * MultipleSaveImage, which shows a spinner and then copies, deletes and rescans on a worker
 * thread. After one second it clears the ticks and asks the host, stored by onAttach, to switch to
 * the main photo and video screen.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.AddNewFolderPhotoAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.model.AllImage;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/*
     This fragment class is used to select photo or image from main folder and then move them to newly created folder.
*/
public class AddNewFolderPhotoFragment extends Fragment {
    View view;
    AddNewFolderPhotoAdapter adapter;
    /**
     * Target directory path from the "foldername" argument; moveMultipleImage joins it to each
     * file name with a "/".
     */
    String folderName;
    /**
     * Host activity, set in onAttach; used only after the move finishes, to change screens.
     */
    OnFragmentChange fragmentChange;
    /**
     * textViewTitle is also handed to the adapter; btnDone starts the move, and its visibility
     * follows the selection broadcasts.
     */
    TextView textViewTitle,btnDone;
    /**
     * Registered in onCreateView and unregistered in onDestroy; these two calls must stay paired.
     */
    ImageSelection imageSelection;
    /**
     * MainActivity.AllImages with each photo once: the Photos tab's adapter puts each day's first
     * photo in that list twice (the first of the two is its date header).
     */
    ArrayList<AllImage> images;
    /**
     * Keys are positions in images and true marks a selected image. The same map
     * is handed to the adapter, so moveMultipleImage acts on whatever selections are stored here.
     */
    Map<Integer, Boolean> check_state = new HashMap<>();         //to check click item position......

    public AddNewFolderPhotoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // Inflated with a null parent because it becomes the action bar's custom view; the normal
        // layout is hidden and the multi-select layout is shown.
        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar,null);
        textViewTitle=actionBarView.findViewById(R.id.txt_title_ac);
        btnDone=actionBarView.findViewById(R.id.txtDone);
        textViewTitle.setText("Gallery");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBarView);
        actionBarView.findViewById(R.id.layout).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        // A new MultipleSaveImage is built for each click because an AsyncTask instance can run
        // only once.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleSaveImage multipleSaveImage=new MultipleSaveImage();
                multipleSaveImage.execute();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_photos);
        // getArguments() must be non-null here or this line throws NullPointerException; a missing
        // key leaves folderName null, and the destination paths then begin with "null/".
        folderName = getArguments().getString("foldername");
        imageSelection = new ImageSelection();
        // One receiver is registered for two actions, for this app's local broadcasts only. The
        // single unregisterReceiver in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(imageSelection,new IntentFilter("deleteIntent"));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(imageSelection,new IntentFilter("onClickIntent"));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        images = new ArrayList<>(new LinkedHashSet<>(MainActivity.AllImages));
        adapter = new AddNewFolderPhotoAdapter(getContext(), images,check_state,textViewTitle);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on the AsyncTask worker thread, so it touches only files and the media scanner client,
     * never views. Each ticked index is handled on its own, so one failed copy does not stop the
     * rest.
     */
    public void moveMultipleImage(){
        for (int i=0; i<images.size();i++){
            // containsKey comes first because get returns null for an untouched position, and
            // unboxing that null in the condition would throw NullPointerException; a key mapped
            // to false is skipped.
            if (check_state.containsKey(i) && check_state.get(i)){
                File src = new File(images.get(i).getListImage());
                // For example, folderName "/storage/Trip" and source "/storage/DCIM/a.jpg" give
                // "/storage/Trip/a.jpg". A photo whose name is already there, or whose copy
                // fails, stays where it is.
                File dest = new File(folderName+"/"+src.getName());
                if (dest.exists() || !MultipleImageMove(src,dest)) {
                    continue;
                }
                // Reached only after MultipleImageMove reported a complete copy, so a source is
                // removed only once its copy was fully written and closed.
                src.delete();
                // The scanner client is given the removed source path here, while
                // MultipleImageMove gives it the new path.
                MyMediaScannerConnectionClient clientImage =new MyMediaScannerConnectionClient( getContext() , src , "");
            }
        }

    }

    /**
     * This copies in 1024-byte chunks until read returns -1. Every exception is printed and
     * swallowed; the result tells whether the copy was complete.
     */
    public boolean MultipleImageMove(File src,File dest){
        // Declared outside the try so the outer finally can close it on every exit, including the
        // early return false.
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // If the destination cannot be opened, FileNotFoundException jumps to the outer catch
            // and the method returns false with nothing written.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                MyMediaScannerConnectionClient clientImage =new MyMediaScannerConnectionClient( getContext() , dest , "");

            }catch (IOException ioEx){
                ioEx.printStackTrace();
                // The inner finally still closes out before this value is returned.
                return false;
            }finally {
                // An IOException from close leaves through the outer catch, so even a fully
                // written copy then yields false and its source is kept.
                out.close();
            }
            // Only reached when every read, every write and the close of out succeeded.
            return true;
        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            }catch (IOException ioEx){
                ioEx.printStackTrace();
            }
        }
        return false;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(imageSelection);
        adapter.myOnDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is an Activity but not an OnFragmentChange makes this cast throw
        // ClassCastException; other contexts leave fragmentChange null.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

//This class receives selection broadcasts and shows or hides the done button
    class ImageSelection extends BroadcastReceiver {
        /**
         * Visibility follows only the latest broadcast, not a count of ticks, so whichever
         * component sends these actions decides when Done appears.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        if (action.equals("deleteIntent")){
            String delImage=intent.getExtras().getString("deleteImage");
            btnDone.setVisibility(View.VISIBLE);
        }else if(action.equals("onClickIntent")){
            String delImage=intent.getExtras().getString("deselectImage");
            btnDone.setVisibility(View.GONE);

        }else{
            Log.e("delete image value","..wwwwwww");
        }

        }
    }
    /**
     * Moves the files off the main thread, between a spinner shown in onPreExecute and a delayed
     * cleanup posted from onPostExecute.
     */
    class MultipleSaveImage extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // The spinner is built on the main thread before the worker starts and is dismissed
           // only by the delayed runnable in onPostExecute.
           progressDialog=new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Moves first, then builds a Util.ScanFilesAll over the whole external storage root,
            // so that step is created only after every copy and deletion.
            moveMultipleImage();
            File root = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles=new Util.ScanFilesAll(getContext(),root,null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The Handler is created on the main thread here, so the runnable runs there one
            // second later and may touch views.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The user may have left the picker during the wait.
                    if (!isAdded()) {
                        return;
                    }
                    // Clearing the shared map unticks every image in the adapter as well.
                    check_state.clear();
                    // This goes through Context.sendBroadcast, not LocalBroadcastManager like the
                    // actions this fragment listens to, so only receivers registered with the
                    // Context get "PressIntent".
                    getContext().sendBroadcast(new Intent().setAction("PressIntent").putExtra("longPress","false"));
                    adapter.notifyDataSetChanged();
                    btnDone.setVisibility(View.GONE);
                    // Needs fragmentChange from onAttach; if the host was not an Activity this
                    // call throws NullPointerException.
                    fragmentChange.onFragmentChange(FragmentPosition.MAIN_PHOTO_VIDEO, null);
                }
            },1000);

        }
    }



}

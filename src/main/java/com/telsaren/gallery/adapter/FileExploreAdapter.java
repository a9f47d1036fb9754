/*
 * Lists the entries of a directory for a file browser. Each ModelFile's name is shown, and a check
 * of its path on disk decides the row's look. A regular file shows a Glide preview of itself;
 * anything else shows a folder icon. Only folder rows get a click listener, which hands the
 * folder's path to the RClickFolder callback.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RClickFolder;
import com.telsaren.gallery.model.ModelFile;

import java.io.File;
import java.util.ArrayList;

public class FileExploreAdapter extends RecyclerView.Adapter<FileExploreAdapter.Holder> {

    Context context;
    ArrayList<ModelFile> folderName;
    RClickFolder mclick;

    public FileExploreAdapter(Context context, ArrayList<ModelFile> folderName, RClickFolder mClickFolder) {

        this.context = context;
        this.folderName = folderName;
        this.mclick = mClickFolder;
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_explore_folder,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        holder.txtFolderName.setText(folderName.get(position).getFileName());

        // The path is checked on disk at bind time; a path that is missing or is not a regular
        // file falls to the folder branch.
        File f = new File(folderName.get(position).getPath());

        if (f.isFile()) {
            holder.layoutImage.setVisibility(View.VISIBLE);
            // The raw path is given to Glide as the preview source.
            Glide.with(context)
                    .load(folderName.get(position).getPath())
                    .into(holder.imgDisplay);
            holder.layoutFolder.setVisibility(View.GONE);
            // A reused holder may still carry a folder's listener; a file opens nothing.
            holder.layoutFile.setOnClickListener(null);
        }else {
            // Both layouts are set in each branch because a recycled holder may still show the
            // other kind of row.
            holder.layoutFolder.setVisibility(View.VISIBLE);
            holder.layoutImage.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.ic_folder_icon);
            holder.layoutFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the path of the position captured at bind time.
                    mclick.onClick(folderName.get(position).getPath());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The item count follows the list passed in, which is the caller's own list.
        return folderName.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        ImageView imageView,imgDisplay;
        TextView txtFolderName;
        RelativeLayout layoutFile;
        LinearLayout layoutFolder,layoutImage;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_folder);
            txtFolderName = itemView.findViewById(R.id.txt_foldername);
            layoutFile = itemView.findViewById(R.id.layout_fileexpo);
            layoutFolder = itemView.findViewById(R.id.layout_folder);
            layoutImage = itemView.findViewById(R.id.layout_image);
            imgDisplay = itemView.findViewById(R.id.img_prv);
        }
    }
}

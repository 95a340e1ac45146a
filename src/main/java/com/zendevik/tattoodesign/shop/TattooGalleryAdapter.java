/*
 * Binds gallery entries to image cells in a grid. For each entry it downloads a "thumb_" copy from
 * storage into a temporary file and decodes it, falling back to loading the full URL with Picasso
 * when that download fails. A tag on each ImageView holding the bound entry lets late callbacks
 * skip views that were rebound since. Clicks go to the listener with the holder's position, and
 * the list is the fragment's result list, which the fragment's child listener changes.
 */
package com.zendevik.tattoodesign.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.listener.CustomItemClickListener;
import com.zendevik.tattoodesign.shop.model.Gallery;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TattooGalleryAdapter extends RecyclerView.Adapter<TattooGalleryAdapter.TattooGalleryViewHolder> {
    private List<Gallery> list;
    private Context context;
    private StorageReference mStorageRef;
    /**
     * Receives cell clicks; the gallery fragment answers with a delete dialog.
     */
    CustomItemClickListener listener;

    public TattooGalleryAdapter(List<Gallery> list, Context context, StorageReference mStorageRef, CustomItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.mStorageRef = mStorageRef;
        this.listener = listener;
    }

    class TattooGalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view;

        public TattooGalleryViewHolder(View itemView) {
            super(itemView);
            image_view = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public TattooGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_image, parent, false);
        final TattooGalleryViewHolder mViewHolder = new TattooGalleryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows inserts and removals made
                // after binding.
                listener.onItemClick(view, mViewHolder.getPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(final TattooGalleryViewHolder holder, int position) {
        final Gallery gallery = list.get(position);
        // The row now shows this entry: downloads started for an earlier one are dropped.
        holder.image_view.setTag(gallery);
        // A Picasso fallback from an earlier bind may still target this view, so it is cancelled.
        Picasso.get().cancelRequest(holder.image_view);

        // Entries with a null or empty URL are not loaded and show the placeholder.
        if (gallery.tattoo_url != null && !gallery.tattoo_url.equals("")) {
            // An entry with file "tattoo_x.png" looks up "shop_info/thumb_tattoo_x.png".
            final StorageReference thumbImageRef = mStorageRef.child(ShopTattooGalleryFragment.firebase_directory_name + "thumb_" + gallery.tattoo_ref_file);
            // The placeholder shows until the download or the fallback load completes.
            holder.image_view.setImageResource(R.mipmap.ic_placeholder);

            try {
                // Each bind downloads into a new temporary file, deleted once it is read.
                final File tmpFile = File.createTempFile("img", "png");
                thumbImageRef.getFile(tmpFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
                        tmpFile.delete();
                        // Identity check against the tag: if the view was rebound meanwhile, this
                        // bitmap is dropped.
                        if (holder.image_view.getTag() == gallery) {
                            holder.image_view.setImageBitmap(bitmap);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("thumbImageRef", "onFailure:" + exception.getMessage());
                        tmpFile.delete();
                        if (holder.image_view.getTag() == gallery) {
                            // When no thumbnail can be fetched, the full image is loaded from its
                            // download URL.
                            Picasso.get().load(gallery.tattoo_url)
                                    .placeholder(R.mipmap.ic_placeholder)
                                    .into(holder.image_view);
                        }
                    }
                });
            } catch (IOException e) {
                // If the temporary file cannot be created, nothing is loaded and the placeholder
                // stays.
                e.printStackTrace();
            }
        } else {
            holder.image_view.setImageResource(R.mipmap.ic_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}

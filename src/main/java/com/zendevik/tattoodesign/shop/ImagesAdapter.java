/*
 * Shows image files in a RecyclerView. Each bind loads that position's File through Glide into the
 * cell's ImageView, center-cropped, with a placeholder until the image arrives. The row count is
 * read live from the shared list.
 */
package com.zendevik.tattoodesign.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevik.tattoodesign.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

/**
 * Shows the picked files. The list is the fragment's photos list itself, so its notify calls
 * drive what is shown.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {
    private Context context;
    private List<File> list;

    public ImagesAdapter(Context context, List<File> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The holder keeps the ImageView lookup so that binding does not search the layout again.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image_view = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // When a recycled view gets a new load, Glide cancels the earlier request for it, so fast
        // scrolling does not leave a cell showing another file.
        Glide.with(context)
                .load(list.get(position))
                .apply(new RequestOptions().placeholder(R.mipmap.ic_placeholder).centerCrop())
                .into(holder.image_view);
    }

    @Override
    public int getItemCount() {
        // Because the size is read live, the caller must notify after each change to the list, or
        // RecyclerView's count and the list's count disagree.
        return list.size();
    }
}

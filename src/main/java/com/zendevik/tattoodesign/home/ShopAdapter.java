/*
 * Shows a list of shops in a RecyclerView, filling each row's text fields from a ShopModel and
 * loading its picture from Firebase Storage. Binding resolves a storage child path to a download
 * URL asynchronously, then hands it to Glide, and the row's ImageView tag marks which shop that
 * request belongs to. Tapping a row reads and rewrites that shop's view counter under
 * shop/<key>/shop_count in the Realtime Database, then opens the gallery activity with the shop's
 * key, name and uid. The list, context and storage reference given to the constructor are shared
 * by every row.
 */
package com.zendevik.tattoodesign.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.ShopTattooGalleryActivity;
import com.zendevik.tattoodesign.shop.ShopTattooGalleryFragment;
import com.zendevik.tattoodesign.shop.model.ShopModel;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.text.NumberFormat;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    /**
     * Backs getItemCount as well as the position lookups in binding and in clicks, so it must
     * match what the adapter was last notified about.
     */
    private List<ShopModel> list;
    /**
     * Used both for Glide requests and to launch the gallery activity.
     */
    private Context context;
    /**
     * Root storage reference; each row's image path is resolved as a child of it.
     */
    private StorageReference mStorageRef;

    public ShopAdapter(List<ShopModel> list, Context context, StorageReference mStorageRef) {
        this.list = list;
        this.context = context;
        this.mStorageRef = mStorageRef;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View 를 inflate 합니다.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shop_item, parent, false);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) { // Item 을 하나, 하나 보여주는 (bind 되는) 함수입니다.
        ShopModel shopModel = list.get(position); // 해당 위치에 표시할 reference 를 불러옴.

        holder.textview_shop_name.setText(shopModel.shop_name);
        holder.textview_shop_worktime.setText(shopModel.shop_hours);
        holder.textview_shop_phone.setText(shopModel.shop_phone);
        holder.textview_shop_address.setText(shopModel.shop_address);
        // The integer format groups digits by the default locale, so a shop_count of 12345 shows
        // as "view: 12,345" in an English locale.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        String txtformrat = "view: " + nf.format(shopModel.shop_count);
        holder.textview_shop_count.setText(txtformrat);
        // The row now shows this shop: an earlier shop's load and download URL are dropped.
        holder.imageview_home_shop_item.setTag(shopModel);
        Glide.with(context).clear(holder.imageview_home_shop_item);

        // Null and empty both mean no stored image, so the placeholder is shown and no download is
        // started.
        if ((shopModel.shop_image_url == null) || (shopModel.shop_image_url.equals(""))) { // Firebase Storage 에서 얻어온 이미지가 없다면
            holder.imageview_home_shop_item.setImageResource(R.mipmap.ic_placeholder);
        } else {
            // storage 에서 다운로드 db 의 참조 이름을 주었을때한 이미지 취득
            StorageReference filepath = mStorageRef.child(ShopTattooGalleryFragment.firebase_directory_name + shopModel.ref_file);
            Log.e("mStorageRef", ShopTattooGalleryFragment.firebase_directory_name + shopModel.ref_file);
            try {
                // The placeholder shows while the URL lookup runs, so the row is not blank until
                // the download finishes.
                holder.imageview_home_shop_item.setImageResource(R.mipmap.ic_placeholder);
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Runs later on success, so the holder may by then be bound to another
                        // position; then it is left to that shop.
                        if (holder.imageview_home_shop_item.getTag() != shopModel) {
                            return;
                        }
                        // A later rebind of this row clears this Glide request before starting its
                        // own.
                        Glide.with(context)
                                .load(uri)
                                .into(holder.imageview_home_shop_item);
                        Log.d("mStorageRef", "onSuccess: uri= " + uri.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // On failure the placeholder stays and the error is only logged.
                        Log.d("mStorageRef", "exception: " + exception.getMessage());

                    }
                });
            } catch (Exception ptie) {
                Log.e("IOException", ptie.getMessage());
            }
        }
    }


    @Override
    public int getItemCount() {
        // RecyclerView 의 총 개수 입니다.
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not repeat
     * findViewById, and serves as its own click and long-click listener.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView textview_shop_name;
        ImageView imageview_home_shop_item;
        TextView textview_shop_worktime;
        TextView textview_shop_phone;
        TextView textview_shop_address;
        TextView textview_shop_count;

        public ShopViewHolder(View itemView) {
            super(itemView);
            textview_shop_name = itemView.findViewById(R.id.textview_shop_name);
            textview_shop_worktime = itemView.findViewById(R.id.textview_shop_worktime);
            textview_shop_phone = itemView.findViewById(R.id.textview_shop_phone);
            textview_shop_address = itemView.findViewById(R.id.textview_shop_address);
            textview_shop_count = itemView.findViewById(R.id.textview_shop_count);
            imageview_home_shop_item = itemView.findViewById(R.id.imageview_home_shop_item);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects the adapter's current data rather
            // than the data at bind time.
            int position = getAdapterPosition();

            String uid = list.get(position).uid;
            String key = list.get(position).getRefKey();
            String shop_name = list.get(position).shop_name;

            // Counter path is shop/<key>/shop_count from the database root, with the key taken
            // from getRefKey.
            final DatabaseReference shopCountRef = FirebaseDatabase.getInstance().getReference().child("shop").child(key).child("shop_count");
            // The activity launch below does not wait for this one-time read and write to finish.
            shopCountRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Reads the stored value once and writes it back plus one. Each tap adds one; a
                    // missing count counts as 0.
                    Long stored = dataSnapshot.getValue(Long.class);
                    // For a stored 7 this writes 8, and with no stored value it writes 1.
                    long count = (stored == null ? 0 : stored) + 1;
                    shopCountRef.setValue(count);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


            // The three extras carry the tapped shop's key, name and uid under these string names.
            Intent intent = new Intent(context, ShopTattooGalleryActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("shop_name", shop_name);
            intent.putExtra("uid", uid);

            context.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long press unconsumed, so the view's default handling
            // still runs.
            return false;
        }

    }
}

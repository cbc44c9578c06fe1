/*
 * Shows banner images in a vertical RecyclerView whose adapter, built in the constructor, makes
 * one adjust-bounds ImageView per banner and loads each URL with Glide. setBanners copies the
 * given items into the list the adapter reads, stores the width for new rows and asks the adapter
 * to rebind everything.
 */
package com.qualaro.widget.verticallist.smartbanner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualaro.model.ProductImage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of banner images (the product page's bottom banner). */
public class BannerImageListview extends RecyclerView {
    private final List<ProductImage> banners = new ArrayList<>();
    private int width;

    public BannerImageListview(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // The width is read only when a holder is created, and a width of zero or less
                // means match parent. Holders made before a later setBanners keep their old width.
                image.setLayoutParams(new RecyclerView.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                image.setAdjustViewBounds(true);
                return new ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                String url = banners.get(position).getImageUrl();
                // A null or empty URL skips the load, so nothing is requested for that row.
                if (url != null && !url.isEmpty()) Glide.with(holder.itemView).load(url).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return banners.size();
            }
        });
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void setBanners(List<ProductImage> items, JSONObject config, int screenWidth) {
        banners.clear();
        if (items != null) banners.addAll(items);
        width = screenWidth;
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }
}

/*
 * Backs a ViewPager with one ImageView per product image, loading each URL through Glide;
 * updateItems replaces the adapter's private list wholesale. Every item reports POSITION_NONE, so
 * each notifyDataSetChanged rebuilds all pages rather than keeping old views. The selected
 * position is only stored for the screen to read back. The player callback receives an empty map,
 * since the pages made here are images only.
 */
package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.model.Product;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The product page's picture pager: one page per product image. */
public class ImagePagerAdapter extends PagerAdapter {
    /** Told of the video players the pager made, so the screen can pause them. */
    public interface PlayerCallback {
        void onPlayersReady(HashMap<Integer, StyledPlayerView> players);
    }

    private final Context context;
    private final List<Product.ProductImage> images = new ArrayList<>();
    private PlayerCallback playerCallback;
    private int selectedPosition;

    public ImagePagerAdapter(Context context, Product product, List<Product.ProductImage> images, JSONObject widgets) {
        this.context = context;
        // The caller's list is copied element by element, so later changes to it don't reach the
        // pager until updateItems.
        if (images != null) this.images.addAll(images);
    }

    public void updateItems(List<Product.ProductImage> items) {
        images.clear();
        if (items != null) images.addAll(items);
        notifyDataSetChanged();
    }

    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
        if (callback != null) callback.onPlayersReady(new HashMap<>());
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = images.get(position).url;
        // A null or empty URL leaves the page blank instead of asking Glide to load it.
        if (url != null && !url.isEmpty()) Glide.with(context).load(url).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

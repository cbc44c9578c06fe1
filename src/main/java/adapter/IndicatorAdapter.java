/*
 * Draws one dot per pager page and colours only the selected dot. Callers set the count and shape
 * with setDots or configure, and move the highlight with setSelectedPosition. Each of these, and
 * applyColor, redraws every dot. onCreateViewHolder builds a bare 16 by 16 pixel View with margins
 * taken from spacing, and onBindViewHolder gives it a fresh GradientDrawable on each bind.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The dots under the product page's picture pager; the dot of the page shown is filled. */
public class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private int count;
    /**
     * Any value other than "circle", case ignored, draws square dots.
     */
    private String shape = "circle";
    private int selectedPosition;
    /**
     * Read only when a dot view is created, so a change reaches only dots created afterwards.
     */
    private int spacing = 4;
    private int color = Color.DKGRAY;

    public IndicatorAdapter(Context context) {
        this.context = context;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void setDots(int count, String shape) {
        this.count = count;
        // A null or empty shape keeps the previous one, while the count is still replaced.
        if (shape != null && !shape.isEmpty()) this.shape = shape;
        notifyDataSetChanged();
    }

    public void configure(int count, String shape) {
        setDots(count, shape);
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void applyColor(String value) {
        // An unparsable value makes Color.parseColor throw; the colour then stays as it was and
        // nothing is redrawn.
        try {
            color = Color.parseColor(value);
            notifyDataSetChanged();
        } catch (RuntimeException ignored) {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dot = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(16, 16);
        params.setMargins(spacing, spacing, spacing, spacing);
        dot.setLayoutParams(params);
        return new RecyclerView.ViewHolder(dot) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape("circle".equalsIgnoreCase(shape) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        // Unselected dots are always light grey; only the selected position takes the configured
        // colour.
        drawable.setColor(position == selectedPosition ? color : Color.LTGRAY);
        holder.itemView.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}

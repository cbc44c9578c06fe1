/*
 * Backs a BaseAdapter with its own list: setItems replaces the contents, and getView turns each
 * item into text through the subclass's text method.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list of items shown one text row each; a subclass says what each row reads. */
public abstract class TextRowAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * setItems copies the given elements, so later changes to the caller's list do not show here.
     */
    private final List<T> items = new ArrayList<>();

    protected TextRowAdapter(Context context) {
        this.context = context;
    }

    /** The row's text for the item. */
    protected abstract String text(T item);

    public void setItems(List<T> list) {
        items.clear();
        // Passing null simply leaves the list empty.
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the items are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(text(items.get(position)));
        return view;
    }
}

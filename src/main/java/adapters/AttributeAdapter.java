package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.model.ProductAttribute;

import java.util.ArrayList;
import java.util.List;

/** The product's attributes, one row each. */
public class AttributeAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductAttribute> items = new ArrayList<>();

    public AttributeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ProductAttribute> list) {
        items.clear();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ProductAttribute item = items.get(position);
        view.setText(item.getType() + ": " + item.getValue());
        return view;
    }
}

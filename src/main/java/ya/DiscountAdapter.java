package ya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.model.ProductDiscount;

import java.util.ArrayList;
import java.util.List;

/** The product's quantity discounts, one row each. */
public class DiscountAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductDiscount> items = new ArrayList<>();

    public DiscountAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ProductDiscount> list) {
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
        ProductDiscount item = items.get(position);
        view.setText(item.getDiscountQuantity() + "+ : " + item.getDiscountPrice());
        return view;
    }
}

package ya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.model.ProductReview;

import java.util.ArrayList;
import java.util.List;

/** The delivery promises of the product page (from the page widgets or a pincode check). */
public class DeliveryPromiseAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductReview> items = new ArrayList<>();

    public DeliveryPromiseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ProductReview> list) {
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
        ProductReview item = items.get(position);
        view.setText(item.getMessage());
        return view;
    }
}

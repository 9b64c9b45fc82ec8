package com.zalvarix.cardomatic.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvarix.cardomatic.R;
import com.zalvarix.cardomatic.model.Category;

import java.util.ArrayList;

/**
 * Items are subcategory ids. Row titles are looked up through Category when each row is bound.
 */
public class SubcategoriesAdapter extends ArrayAdapter<Integer> {
    private ArrayList<Integer> subcategories;
    private LayoutInflater inflater;
    private Typeface fagoCoRegLfRom;

    public SubcategoriesAdapter(Context context, ArrayList<Integer> subcategories) {
        // Resource 0 is passed because getView is overridden and inflates subcategory_entry
        // itself.
        super(context, 0, subcategories);
        this.subcategories = subcategories;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fagoCoRegLfRom = Typeface.createFromAsset(context.getAssets(), "fonts/FagoCoRegLfRom.ttf");
    }

    /**
     * Creates a subcategory entry at the given position.
     * At the point this is called, we should already have loaded
     * the category information.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category currentCategory = Category.getCategoryById(subcategories.get(position));

        ViewHolder holder;

        // Reuse an already created view if it is available, otherwise inflate a new view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subcategory_entry, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.subcategory_title);
            // The typeface is applied only on inflation, because reused rows keep it.
            holder.title.setTypeface(fagoCoRegLfRom);

            // save this new holder for future use
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(currentCategory.getTitle());

        return convertView;
    }

    @Override
    public int getCount() {
        return subcategories.size();
    }

    /**
     * Uses the subcategory ids as the item ids.
     */
    @Override
    public long getItemId(int position) {
        // The Integer id widens to long. Because hasStableIds returns true, each id must appear
        // only once in the list, or two rows would share an id.
        return subcategories.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    class ViewHolder {
        TextView title;
    }
}

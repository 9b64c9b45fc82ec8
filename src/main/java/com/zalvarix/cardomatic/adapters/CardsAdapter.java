/*
 * Feeds a list or grid with card thumbnails for one category, reading the count, items and ids
 * from the static CardCategories store on each call rather than holding a copy. getView inflates
 * template_card only when no view is recycled, caches its ImageView in a ViewHolder tag, and hands
 * the card's thumbnail URL to the shared image loader.
 */
package com.zalvarix.cardomatic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvarix.cardomatic.R;
import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardsAdapter extends BaseAdapter {
    /**
     * Category whose cards are shown; it is fixed at construction, so showing another category
     * needs a new adapter.
     */
    private int categoryId;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    public CardsAdapter(Context context, int categoryId) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = API.getImageLoaderInstance(context);
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return CardCategories.getNumCards(categoryId);
    }

    @Override
    public Object getItem(int position) {
        return CardCategories.getCard(categoryId, position);
    }

    @Override
    public long getItemId(int position) {
        // Card ids are stored as strings and parsed here, so an id that isn't a decimal long
        // throws NumberFormatException.
        return Long.parseLong(CardCategories.getCardId(categoryId, position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardData currentCard = CardCategories.getCard(categoryId, position);

        ViewHolder holder;

        // Reuse an already created view if it is available, otherwise inflate a new view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_card, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.v("displaying image: " + currentCard.getThumb());

        // Runs on every bind, new or recycled, so a reused row's image is replaced with this
        // card's thumbnail.
        imageLoader.displayImage(currentCard.getThumb(), holder.image);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

}

/*
 * Shows the static InstagramPhoto list as square thumbnails, looking photos up by position on
 * every call. The constructor derives one square size from the screen width and shares a single
 * LayoutParams across all image views. getView inflates template_addpic_album only for new cells,
 * caches the views in a ViewHolder tag and loads each photo's thumbnail URL.
 */
package com.zalvarix.cardomatic.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvarix.cardomatic.R;
import com.zalvarix.cardomatic.model.InstagramPhoto;
import com.zalvarix.cardomatic.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InstagramPhotoAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;

    private float pixelScale;
    private int imageViewSize;

    @SuppressWarnings("deprecation")
    public InstagramPhotoAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.imageLoader = API.getImageLoaderInstance(context);

        metrics = context.getResources().getDisplayMetrics();
        pixelScale = metrics.density;

        // Screen width minus 30 dp, halved for two columns: 1440 px at density 3.5 gives (1440 -
        // 105) / 2 = 667.5, which the cast truncates to 667 px.
        imageViewSize = (int) ((metrics.widthPixels - 30.0f*pixelScale) / 2.0f);

        layoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
    }

    @Override
    public int getCount() {
        return InstagramPhoto.getNumPhotos();
    }

    @Override
    public Object getItem(int position) {
        return InstagramPhoto.getPhotoFromPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id names a slot in the list rather than a
        // particular photo and shifts if the list changes order.
        return position;
    }

    /**
     * Creates a photo entry at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstagramPhoto currentPhoto = InstagramPhoto.getPhotoFromPosition(position);

        ViewHolder holder;

        // Reuse an already created view if it is available, otherwise inflate a new view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_addpic_album, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.album);
            holder.text = (TextView) convertView.findViewById(R.id.albumlabel);

            // set the size of thumbnails we're displaying
            holder.image.setLayoutParams(layoutParams);

            // save this new holder for future use
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled cells alike, so a reused cell shows this photo's thumbnail.
        imageLoader.displayImage(currentPhoto.getThumbUrl(), holder.image);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}

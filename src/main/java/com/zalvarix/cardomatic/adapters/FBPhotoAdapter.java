/*
 * Shows the static FBPhoto list as square thumbnails, reading photos by position on every call. It
 * reuses the album cell layout template_addpic_album and sizes its image from the screen width in
 * the constructor. getView inflates only when nothing is recycled, caches the views in a
 * ViewHolder tag, and loads each photo's thumbnail URL through the shared image loader.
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
import com.zalvarix.cardomatic.model.FBPhoto;
import com.zalvarix.cardomatic.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FBPhotoAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;

    private float pixelScale;
    private int imageViewSize;

    @SuppressWarnings("deprecation")
    public FBPhotoAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.imageLoader = API.getImageLoaderInstance(context);

        metrics = context.getResources().getDisplayMetrics();
        pixelScale = metrics.density;

        // Two squares per row after reserving 30 dp: a 720 px screen at density 2 gives (720 - 60)
        // / 2 = 330 px per side, and the cast drops any fraction.
        imageViewSize = (int) ((metrics.widthPixels - 30.0f*pixelScale) / 2.0f);

        layoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
    }

    @Override
    public int getCount() {
        return FBPhoto.getNumPhotos();
    }

    @Override
    public Object getItem(int position) {
        return FBPhoto.getPhotoFromPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Photo ids are strings parsed as long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(FBPhoto.getPhotoFromPosition(position).getId());
    }

    /**
     * Creates a photo entry at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FBPhoto currentPhoto = FBPhoto.getPhotoFromPosition(position);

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

        // Called on every bind, so a recycled cell's image is replaced by this photo's thumbnail.
        imageLoader.displayImage(currentPhoto.getThumbUrl(), holder.image);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}

/*
 * Shows the FBAlbum entries as square cover thumbnails with titles, reading albums by position
 * from the static FBAlbum store on each call. The constructor works out one square size from the
 * screen width and shares a single LayoutParams object across all image views. getView inflates
 * template_addpic_album only when no view is recycled and keeps the image and label in a
 * ViewHolder tag. It then loads the cover photo's thumbnail and sets the album title.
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
import com.zalvarix.cardomatic.model.FBAlbum;
import com.zalvarix.cardomatic.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FBAlbumAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * One LayoutParams instance is handed to every thumbnail, so changing it changes the size of
     * each image view that holds it.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;

    private float pixelScale;
    private int imageViewSize;

    @SuppressWarnings("deprecation")
    public FBAlbumAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.imageLoader = API.getImageLoaderInstance(context);

        metrics = context.getResources().getDisplayMetrics();
        pixelScale = metrics.density;

        // Half of the width left after reserving 30 dp gives two squares per row; for example a
        // 1080 px wide screen at density 3 gives (1080 - 90) / 2 = 495 px per side.
        imageViewSize = (int) ((metrics.widthPixels - 30.0f*pixelScale) / 2.0f);

        layoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
    }

    @Override
    public int getCount() {
        return FBAlbum.getNumAlbums();
    }

    @Override
    public Object getItem(int position) {
        return FBAlbum.getAlbumFromPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Album ids are strings parsed as long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(FBAlbum.getAlbumFromPosition(position).getId());
    }

    /**
     * Creates an album entry at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FBAlbum currentAlbum = FBAlbum.getAlbumFromPosition(position);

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

        imageLoader.displayImage(currentAlbum.getCoverPhoto().getThumbUrl(), holder.image);

        holder.text.setText(currentAlbum.getTitle());

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}

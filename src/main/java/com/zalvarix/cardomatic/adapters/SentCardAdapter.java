/*
 * Lists cards the user has sent, one row per SentCard read by position from its static store.
 * getView pulls the recipient name, the formatted send date and the card thumbnail URL, and
 * inflates the sentcard layout only when no row is recycled. The asset font is applied once, to
 * the new row's two labels. Text, image and an alternating background are then filled in on every
 * bind.
 */
package com.zalvarix.cardomatic.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarix.cardomatic.R;
import com.zalvarix.cardomatic.model.SentCard;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SentCardAdapter extends BaseAdapter {
    /**
     * Pattern for android.text.format.DateFormat: full month name, two-digit day and four-digit
     * year.
     */
    private static final String DATEFORMAT = "MMMM dd, yyyy";
    private Typeface fagoCoRegLfRom;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    private AssetManager mgr;

    public SentCardAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mgr = c.getAssets();
        // Loaded once per adapter and reused by each new row, so the font file isn't read again on
        // every bind.
        fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
        imageLoader = API.getImageLoaderInstance(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SentCard card = SentCard.getCardByPosition(position);
        String recipient = card.getCard().getNameOnResidence();
        String sentDate = DateFormat.format(DATEFORMAT, card.getSentDate()).toString();
        String cardThumbUrl = card.getCard().getCardThumb();

        ViewHolder holder;

        // Reuse an already created view if it is available, otherwise inflate a new view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sentcard, null);
            holder = new ViewHolder();
            holder.recipientView = (TextView) convertView.findViewById(R.id.sentcard_recipient);
            holder.recipientView.setTypeface(fagoCoRegLfRom);
            holder.dateView = (TextView) convertView.findViewById(R.id.sentcard_date);
            holder.dateView.setTypeface(fagoCoRegLfRom);

            holder.cardThumbView = (ImageView) convertView.findViewById(R.id.sentcard_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.v("Recipient: " + recipient);
        Log.v("Date: " + sentDate);
        Log.v("url: " + cardThumbUrl);
        holder.recipientView.setText("TO: " + recipient);
        holder.dateView.setText("SENT: " + sentDate);

        imageLoader.displayImage(cardThumbUrl, holder.cardThumbView);

        // Alternate row backgrounds, only changing them when the parity of the reused row differs
        if (holder.even && position % 2 == 1) {
            convertView.setBackgroundResource(R.drawable.darkgreen);
        } else if (!holder.even && position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.lightgreen);
        }

        // Remember the parity just shown: a row inflated for position 0 keeps its layout
        // background, one reused from position 1 (even false) at position 2 switches to light
        // green, and one moved from position 2 to 4 is left untouched.
        holder.even = position % 2 == 0;

        return convertView;
    }

    protected void setFonts() {

    }

    private class ViewHolder {
        /**
         * Starts true, so a freshly inflated row is treated as already having the even background
         * and only an odd position repaints it.
         */
        private boolean even = true;
        private TextView recipientView;
        private TextView dateView;
        private ImageView cardThumbView;
    }

    @Override
    public int getCount() {
        return SentCard.getNumSentCards();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public SentCard getItem(int pos) {
        return SentCard.getCardByPosition(pos);
    }

}

/*
 * ListView adapter for YoutubePlaylist items, with one row per playlist inflated from
 * item_youtube. The inflater is obtained once from the context, and recycled rows are reused. Each
 * row gets its thumbnail loaded from getUrlImage through Picasso and its title set from getTitle.
 * getCount reads the list size directly, so the list passed in must not be null.
 */
package calronex.com.calronex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class YoutubeAdapter extends BaseAdapter {

    private ArrayList<YoutubePlaylist> playlists;
    private Context context;
    private LayoutInflater inflater;

    public YoutubeAdapter(ArrayList<YoutubePlaylist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Unlike the Twitter adapter, there is no null guard here; the constructor's list must
        // exist.
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions act as ids, which only hold while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_youtube, null);
        }

        ImageView imgYoutube = (ImageView) convertView.findViewById(R.id.imgYoutube);
        TextView txtTitulo = (TextView) convertView.findViewById(R.id.txtTituloYoutube);

        // Picasso loads asynchronously and replaces any pending load on the same ImageView, so a
        // recycled row ends up showing the thumbnail for its new position.
        Picasso.with(context).load(playlists.get(position).getUrlImage()).into(imgYoutube);
        txtTitulo.setText(playlists.get(position).getTitle());

        return convertView;
    }
}

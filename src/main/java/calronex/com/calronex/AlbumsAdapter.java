/*
 * Turns a list of Album objects into ListView rows, each showing the cover loaded by Picasso and
 * the album name. A tap on the cover hands the cover URL to ZoomHelper. A tap on the row opens
 * AlbumSeleccionadoActivity with the album name as the "album" extra.
 */
package calronex.com.calronex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import calronex.com.calronex.Objetos.Album;

public class AlbumsAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load images with Picasso and start activities.
	 */
	Context context;
	ArrayList<Album> albums;
	/**
	 * Created on the first getView call and reused after that.
	 */
	LayoutInflater inflater;

	public AlbumsAdapter(Context context, ArrayList<Album> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return this.albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(inflater == null){
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if(convertView == null){
			// Recycled rows arrive with another position's content, so the image, text and both
			// listeners below are set again on every call.
			convertView = inflater.inflate(R.layout.item_album, null);
		}

		ImageView imgImagenAlbum = (ImageView) convertView.findViewById(R.id.imgImagenAlbum);
		final TextView txtNombre = (TextView) convertView.findViewById(R.id.txtNombreAlbum);

		final LinearLayout layout =(LinearLayout) convertView.findViewById(R.id.albumLayout);
		Picasso.with(this.context).load(this.albums.get(position).getPortada()).into(imgImagenAlbum);
		txtNombre.setText(this.albums.get(position).getNombre());

		imgImagenAlbum.setOnClickListener(new ZoomHelper(this.context, this.albums.get(position).getPortada()));

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the name read from this row's TextView at the moment of the click, not the
				// album id.
				context.startActivity(new Intent(context, AlbumSeleccionadoActivity.class).putExtra("album", txtNombre.getText().toString()));

			}
		});


		return convertView;
	}
}

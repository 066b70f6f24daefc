/*
 * Shows image URLs as thumbnails loaded by Picasso at their own size. Tapping one loads the same
 * URL into the shared main image view and gives that view a ZoomHelper listener for it.
 */
package calronex.com.calronex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

    private ArrayList<String> imagenes;
    private LayoutInflater inflater;
    private Context context;
    private ImageView imagenPrincipal;


    public ImageListAdapter(Context context, ArrayList<String> imagenes, ImageView imagenPrincipal) {
        this.imagenes = imagenes;
        this.context = context;
        this.imagenPrincipal = imagenPrincipal;
    }


    @Override
    public int getCount() {
        return imagenes.size();
    }

    @Override
    public Object getItem(int location) {
        return imagenes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(inflater == null)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if(convertView == null)
        {
            // Only new rows are inflated; recycled ones are rebound below with a new image and a
            // listener that captures the current position.
            convertView = inflater.inflate(R.layout.item_galleria_menu, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_galeria_imagen);
        Picasso.with(context).load(imagenes.get(position)).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(context).load(imagenes.get(position)).into(imagenPrincipal);
                // Each tap replaces the main view's listener, so zoom acts on the most recently
                // tapped image.
                imagenPrincipal.setOnClickListener(new ZoomHelper(context, imagenes.get(position)));
            }
        });

        return convertView;
    }
}

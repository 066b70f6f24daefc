/*
 * Feeds an AlbumSeleccionadoActivity's thumbnail list from image URLs, with a parallel list of
 * gallery ids at the same positions. Each row loads its URL with Picasso resized to 1200x720.
 * Tapping a row loads the image into the shared main view, records its URL on the activity and
 * gives the main view a ZoomHelperDescarga listener for that URL and id.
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

public class GaleriaAdapter extends BaseAdapter {

    private ArrayList<String> imagenes;
    /**
     * Needs an entry for every position in imagenes, because a tap reads the id at the same index.
     */
    private ArrayList<Integer> idsGaleria;
    private LayoutInflater inflater;
    private Context context;
    private ImageView imagenPrincipal;


    public GaleriaAdapter(Context context, ArrayList<String> imagenes, ImageView imagenPrincipal, ArrayList<Integer> idsGaleria) {
        this.imagenes = imagenes;
        this.context = context;
        this.idsGaleria = idsGaleria;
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
            // Only new rows are inflated; recycled rows get a fresh image and listener below, so
            // the captured position always matches the row shown.
            convertView = inflater.inflate(R.layout.item_galeria, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_galeria_imagen);
        // The cast requires the context to be an AlbumSeleccionadoActivity. Each bound row writes
        // urlImagen, so it holds the last row drawn until a tap replaces it.
        Picasso.with(context).load(imagenes.get(position)).resize(1200, 720).into(imageView);
        ((AlbumSeleccionadoActivity)context).urlImagen = imagenes.get(position);




        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(context).load(imagenes.get(position)).into(imagenPrincipal);

                ((AlbumSeleccionadoActivity)context).urlImagen = imagenes.get(position);
                imagenPrincipal.setOnClickListener(new ZoomHelperDescarga(context, imagenes.get(position), idsGaleria.get(position)));
            }
        });

        return convertView;


    }
}

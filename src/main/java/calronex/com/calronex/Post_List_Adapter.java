/*
 * Binds a list of post objects to item_post_facebook rows. Each row shows the post message and,
 * when the post has an image URL, an image loaded by Picasso. A tap opens the post link in a
 * viewer app. The inflater is fetched from the activity on the first getView, and recycled rows
 * are rebound in place.
 */
package calronex.com.calronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class Post_List_Adapter extends BaseAdapter {

    private Activity actividad;
    private LayoutInflater inflater=null;
    private List<ObjPostFacebook> lstPost;
    private Context context;
    private Bitmap bmp;
    private int posicion;

    /**
     * Keeps the given list by reference, so row count and contents follow that list.
     */
    public Post_List_Adapter(Activity a, List<ObjPostFacebook> lista, Context context){
        actividad = a;
        lstPost = lista;
        this.context = context;


    }


    public int getCount() {
        return lstPost.size();
    }

    public Object getItem(int position) {
        return lstPost.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a post if the list is reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(inflater==null)
            inflater = (LayoutInflater)actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, and only a missing one is inflated.
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_post_facebook, null);



        //Aqui instanciaremos todos los elementos del front End
        ImageView mImagen;
        TextView mTitulo;
        LinearLayout linearLayout;

        mImagen =(ImageView)vi.findViewById(R.id.imgImagen);
        mTitulo=(TextView)vi.findViewById(R.id.txtDescripcion);
        linearLayout=(LinearLayout)vi.findViewById(R.id.layoutFacebook);

        String url=lstPost.get(position).getUrlImagen();

        // Both branches set visibility because a recycled row may still show or hide an image from
        // its previous post.
        if(url!=null) {
            mImagen.setVisibility(View.VISIBLE);

            Picasso.with(context).load(lstPost.get(position).getUrlImagen()).into(mImagen);
        }
        else
            mImagen.setVisibility(View.GONE);

        mTitulo.setText(lstPost.get(position).getMensaje());

        // A new listener is set on every bind and captures this call's final position, so a
        // recycled row opens the link of the post it now shows.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(lstPost.get(position).getLink()));
                context.startActivity(i);
            }
        });

        posicion=position;
        return vi;
    }
}

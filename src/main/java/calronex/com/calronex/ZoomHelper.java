/*
 * Click listener that opens a full-screen, title-less dialog showing the image at urlImage, loaded
 * by Picasso and made pinch-zoomable by PhotoViewAttacher. When built with a gallery id, it also
 * starts a Visualizacion task on every click. getScreenSize sizes the dialog window from the
 * display of the Activity that the context is expected to be.
 */
package calronex.com.calronex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import calronex.com.calronex.Analytics.Visualizacion;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Clase para hacer zoom a las imagenes
 */
public class ZoomHelper implements View.OnClickListener{

    public enum  ScreenSizeType {
        WIDTH,
        HEIGHT
    }

    Context context;
    String urlImage;
    /**
     * -1 means no gallery id; the two-argument constructor leaves it that way, so no view is
     * recorded.
     */
    int idGaleria = -1;

    /**
     * Obtiene la imagen con hacemos zoom
     * @param context Obtiene el contexto de la aplicacion actual
     * @param urlImage
     */
    public ZoomHelper(Context context, String urlImage){
        this.context = context;
        this.urlImage = urlImage;
    }

    public ZoomHelper(Context context, String urlImage,int idGaleria){
        this.context = context;
        this.urlImage = urlImage;
        this.idGaleria = idGaleria;
    }

    @Override
    public void onClick(View v) {
        try{
            //Se genero una visualizacion
            if(idGaleria != -1){
                // Runs once per click, only for instances built with the three-argument
                // constructor.
                Visualizacion visualizacion = new Visualizacion(context,idGaleria);
                visualizacion.execute();
            }

            // Window attributes are copied and then overridden with the display size.
            // requestWindowFeature must come before setContentView, because Android rejects it
            // once content is set.
            Dialog dialog = new Dialog(context, android.R.style.Theme);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = getScreenSize(ScreenSizeType.WIDTH);
            lp.height = getScreenSize(ScreenSizeType.HEIGHT);
            dialog.getWindow().setAttributes(lp);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

            dialog.setContentView(R.layout.zoom_image);
            //obtenemos la vista
            ImageView imageview = (ImageView)dialog.findViewById(R.id.ui_zoom_image);

            //cargamos la imagen
            Picasso.with(context).load(urlImage).into(imageview);
            // Attaches pan and zoom handling to the image view; the attacher is only referenced
            // through that view.
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageview);

            dialog.show();
        }
        catch (Exception ex){

        }
    }

    /**
     * Returns -1 if the context is not an Activity, because the ClassCastException is caught. -1
     * equals WindowManager.LayoutParams.MATCH_PARENT, so the dialog then fills its parent in that
     * dimension.
     */
    public int getScreenSize(ScreenSizeType screenSizeType) {
        int resultado = -1;
        try{
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            if(screenSizeType == ScreenSizeType.WIDTH)
                resultado = display.getWidth();
            else
                resultado = display.getHeight();
        }
        catch (Exception ex){

        }

        return resultado;
    }
}

/*
 * Binds Comentario objects to chat rows that show the message, author and date. It picks the row
 * background by author: two names from string resources get the admin style, and every other
 * author gets the normal one.
 */
package calronex.com.calronex;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import calronex.com.calronex.Objetos.Comentario;

public class ChatAdapter extends BaseAdapter {

	private ArrayList<Comentario> lstComentarios;
	private Context context;
	private LayoutInflater inflater;
	private int posicion;

	public ChatAdapter(Context context, ArrayList<Comentario> lstComentarios) {
		this.context = context;
		this.lstComentarios = lstComentarios;
	}

	@Override
	public int getCount() {
		return this.lstComentarios.size();
	}

	@Override
	public Object getItem(int location) {
		return this.lstComentarios.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created on first use from the constructor's context.
		if(inflater == null){
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// A recycled row keeps its old background, so both branches below set one explicitly.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_comentario, null);
		}

		TextView txtMensaje = (TextView) convertView.findViewById(R.id.txtMensaje);
		TextView txtAutor = (TextView) convertView.findViewById(R.id.txtAutor);
		TextView txtFecha = (TextView) convertView.findViewById(R.id.txtFechaComentario);



		// Admin authors get a distinct background
		if(lstComentarios.get(position).getAutor().equals(context.getString(R.string.s_comentario_usuario_illy))  ||
				lstComentarios.get(position).getAutor().equals(context.getString(R.string.s_comentario_usuario_adolfo))){
			// The comparison uses String.equals, which is exact and case-sensitive, so a name that
			// differs only in letter case gets the normal style.
			convertView.setBackground(ContextCompat.getDrawable(this.context.getApplicationContext(), R.drawable.estilo_comentario_admin));
		}else{
			convertView.setBackground(ContextCompat.getDrawable(this.context.getApplicationContext(), R.drawable.estilo_comentario));
		}

		txtMensaje.setText(lstComentarios.get(position).getMensaje());
		txtAutor.setText(lstComentarios.get(position).getAutor());
		txtFecha.setText(lstComentarios.get(position).getFecha());

		return convertView;
	}
}

/*
 * ListView adapter that shows a twitter4j ResponseList of statuses, one row per tweet. Each row is
 * inflated from item_twitter, or a recycled row is reused, and it shows the tweet text plus its
 * creation time as day/month/year and 24-hour time. A null list is treated as empty, so a failed
 * timeline fetch simply shows no rows.
 */
package calronex.com.calronex;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import twitter4j.ResponseList;
import twitter4j.Status;

public class Twitter_Adapter extends BaseAdapter {

    private Activity actividad;
    /**
     * Fetched lazily from the activity on the first getView call and kept for later rows.
     */
    private LayoutInflater inflater=null;
    private ResponseList<Status> lstTweets;
    private Context context;

    public Twitter_Adapter(Activity a, ResponseList<Status> lista, Context context){
        actividad = a;
        lstTweets = lista;
        this.context = context;
    }

    // Sin tweets (la consulta fallo) la lista queda vacia.
    public int getCount() {
        return lstTweets == null ? 0 : lstTweets.size();
    }

    public Object getItem(int position) {
        return lstTweets.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are only meaningful for the current list
        // contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(inflater==null)
            inflater = (LayoutInflater)actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; both TextViews are rewritten below, so no text from
        // the previous tweet remains.
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_twitter, null);

        TextView txtTweet=(TextView)vi.findViewById(R.id.txtTweet);
        TextView txtFecha=(TextView)vi.findViewById(R.id.txtFechaTweet);

        txtTweet.setText(lstTweets.get(position).getText());
        // The pattern uses 24-hour HH; for example, a tweet created at 9:10 pm on 15 December 2026
        // shows as "15/12/2026 21:10".
        txtFecha.setText(DateFormat.format("dd/MM/yyyy HH:mm", lstTweets.get(position).getCreatedAt()));

        return vi;
    }
}

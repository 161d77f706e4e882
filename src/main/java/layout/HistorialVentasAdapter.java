/*
 * Shows a list of Comprobante records as rows built from the layout given to the constructor, and
 * lets a text filter narrow them by each record's Fecha. getCount, getView and getItem all read
 * the data field rather than the superclass list, so when the Filter's publishResults replaces
 * data, the ListView shows the filtered list. The first filtering copies data into
 * mOriginalValues, and every later filtering works from that copy, so an empty constraint brings
 * back the full list.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Comprobante;

import java.util.ArrayList;

public class HistorialVentasAdapter extends ArrayAdapter<Comprobante> {
    public Comprobante cliente;
    private ArrayList<Comprobante> mOriginalValues;
    ArrayList<Comprobante> data;
    Context context;
    private int layoutres;

    /**
     * Package-private, so only classes in this package can build it. The same list goes to the
     * superclass and to data, and context must be an Activity because getView casts it to get a
     * LayoutInflater.
     */
    HistorialVentasAdapter(Context context, int resource, ArrayList<Comprobante> data) {
        super(context, resource, data);
        this.context = context;
        this.layoutres = resource;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        // A recycled row already carries its RecordHolder in its tag, so inflating and the
        // findViewById lookups run only for new rows.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();
            holder.imgFoto = (ImageView) row.findViewById(R.id.imgIcono);
            holder.txtRuta = (TextView) row.findViewById(R.id.txtRuta);
            holder.txtUbicacion = (TextView) row.findViewById(R.id.txtUbicacion);
            holder.txtInfo = (TextView) row.findViewById(R.id.txtInfo);
            holder.Position = position;
            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }
        // Every view is filled again on each bind, because a recycled row still shows the record
        // it held before. Position is rewritten for the same reason, so getPosition reports the
        // index the row shows now.
        Comprobante item = data.get(position);
        holder.txtRuta.setText(item.IdComprobante);
        holder.imgFoto.setImageResource(R.mipmap.ic_user);
        holder.txtInfo.setText(item.Fecha + " - " + item.NumeroFactura());
        holder.txtUbicacion.setText(String.valueOf(item.getTotal()));
        holder.Position = position;
        return row;
    }
    public static class RecordHolder {
        ImageView imgFoto;
        TextView txtRuta;
        TextView txtUbicacion;
        TextView txtInfo;
        int Position;

        @Override
        public String toString() {
            return String.valueOf(Position);
        }
        public int getPosition() {
            return  Position;
        }
    }
    @Override
    public Comprobante getItem(int position) {
        // An index outside data is caught, its stack trace printed, and null returned instead of
        // an exception.
        try {
            return data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread after performFiltering. With an empty constraint the list
                // placed here is mOriginalValues itself, so data and the snapshot are then the
                // same object.
                data = (ArrayList<Comprobante>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread and reads data only to take the first snapshot.
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Comprobante> FilteredArrList = new ArrayList<Comprobante>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Comprobante>(data); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both the constraint and each Fecha are lowercased before contains, so the
                    // test is a case-insensitive substring match: "Abc" keeps a record whose Fecha
                    // holds "xABCx" and drops one holding "ab-c".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Comprobante dato = mOriginalValues.get(i);
                        if (dato.Fecha.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(dato);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}

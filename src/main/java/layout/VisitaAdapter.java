package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.VisitaCliente;

import java.util.ArrayList;

/**
 * Array adapter for client visits; it can be filtered by RazonSocial.
 */
public class VisitaAdapter extends ArrayAdapter<VisitaCliente> {
    Context context;
    int layoutres;
    ArrayList<VisitaCliente> data;


    /**
     * Counts data, which the filter and setData in VisitaGanadero replace, so the length follows
     * the current list.
     */
    public int getCount(){
        return data.size();
    }
    public VisitaAdapter(Context context, int layoutresource, ArrayList<VisitaCliente> objects)
    {
        super(context, layoutresource, objects);
        this.context=context;
        this.layoutres=layoutresource;
        data=objects;
    }


    /**
     * Cached child views of one row; Position is refreshed on every bind.
     */
    public static class RecordHolder
    {
        TextView txtRazonSocial;
        TextView txtFonos;
        int Position;
        public String toString()
        {
            return String.valueOf(Position);
        }

        public int getPosition()
        {
            return Position;
        }
    }
    /**
     * Rows are inflated only when there is no recycled view; the context must be an Activity.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row=convertView;
        RecordHolder holder;

        if (row==null)
        {
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            //Encuenta el diseño a inflar de acuerdo al parametro Layout Resource ingresado
            row=inflater.inflate(layoutres, parent, false);
            holder=new RecordHolder();
            holder.txtRazonSocial=(TextView)row.findViewById(R.id.txtRazonSocial);
            holder.txtFonos=(TextView)row.findViewById(R.id.txtFonos);

            //Asigna el tag
            holder.Position=position;
            row.setTag(holder);
        }
        else
        {
            holder=(RecordHolder)row.getTag();
        }
        //Obtiene el registro del ArrayList
        VisitaCliente item = data.get(position);

        //Asigna los datos del objeto correspondiente a la fila del Adapter
        holder.txtRazonSocial.setText(item.RazonSocial);
        holder.txtFonos.setText(item.Fonos);

        holder.Position=position;

        //Retorna la fila con los datos asignados
        return row;
    }



    /**
     * Returns null instead of throwing for an index outside data.
     */
    public VisitaCliente getItem(int pos)
    {
        try
        {
            return data.get(pos);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps data for the filter result; the list given to the constructor is left
                // unchanged.
                data = (ArrayList<VisitaCliente>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<VisitaCliente > FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    // Snapshot taken on the first filter run only, so later changes to data are
                    // not seen by the filter.
                    mOriginalValues = new ArrayList<>(data); // saves the original data in mOriginalValues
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
                    // Case-insensitive substring match on RazonSocial; an empty or null constraint
                    // returns the full snapshot.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                       VisitaCliente dato = mOriginalValues.get(i);
                        if (dato.RazonSocial.toLowerCase().contains(constraint.toString()))  {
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
    /**
     * Null until the first filter runs.
     */
    ArrayList<VisitaCliente > mOriginalValues;
}

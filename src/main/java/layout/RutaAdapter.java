/*
 * Binds a list of Ruta objects to rows of the layout passed in, showing name, location and a
 * schedule line for each route. getView inflates a row only when no recycled view is given,
 * caching its views in a RecordHolder kept as the row's tag, and refills the cached views from
 * data on every call. getItem reads the same list and returns null instead of throwing for a bad
 * index.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Ruta;

import java.util.ArrayList;

public class RutaAdapter extends ArrayAdapter<Ruta> {
    Context context;
    int layoutres;
    /**
     * Same list object the caller passed in, so items the caller adds to it appear after
     * notifyDataSetChanged.
     */
    ArrayList<Ruta> data;


    public RutaAdapter(Context context, int layoutresource, ArrayList<Ruta> objects)
    {
        super(context, layoutresource, objects);
        this.context=context;
        this.layoutres=layoutresource;
        data=objects;
    }


    public static class RecordHolder
    {
        ImageView imgFoto;
        TextView txtRuta;
        TextView txtUbicacion;
        TextView txtInfo;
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row=convertView;
        RecordHolder holder;

        if (row==null)
        {
            // The context must be an Activity; any other Context fails this cast.
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            //Encuenta el diseño a inflar de acuerdo al parametro Layout Resource ingresado
            row=inflater.inflate(layoutres, parent, false);
            holder=new RecordHolder();
            holder.imgFoto=(ImageView)row.findViewById(R.id.imgIcono);
            holder.txtRuta=(TextView)row.findViewById(R.id.txtRuta);
            holder.txtUbicacion=(TextView)row.findViewById(R.id.txtUbicacion);
            holder.txtInfo=(TextView)row.findViewById(R.id.txtInfo);

            //Asigna el tag
            holder.Position=position;
            row.setTag(holder);
        }
        else
        {
            holder=(RecordHolder)row.getTag();
        }
        //Obtiene el registro del ArrayList
        Ruta item = data.get(position);

        //Asigna los datos del objeto correspondiente a la fila del Adapter
        holder.txtRuta.setText(item.Nombre);
        holder.txtUbicacion.setText(item.Ubicacion);
        // For values X, 06:00 and 08:00 the line reads "X de 06:00 - 08:00".
        holder.txtInfo.setText(item.Frecuencia + " de " + item.HoraInicio + " - " + item.HoraLlegada);

        // A recycled holder still carries its old position, so it is updated here to the row now
        // shown.
        holder.Position=position;

        //Retorna la fila con los datos asignados
        return row;
    }



    /**
     * An index outside the list is caught and printed, and null is returned; with three routes,
     * pos 5 gives null.
     */
    public Ruta getItem(int pos)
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
}

/*
 * Shows Tarea orders as cards with client, total, date and note, and lets a pending order be
 * cancelled from its icon. The icon shows ic_delete while Estado is 0 and ic_check otherwise.
 * Tapping it on a pending order asks for confirmation, sets Estado to -1 and saves it through
 * ActualizarEstado; on success the row is dropped from data. getCount, getView and getItem read
 * data, which PedidosFragment can also replace directly and which the Filter swaps after each
 * filtering.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.ArrayList;

public class PedidoAdapter extends ArrayAdapter<Tarea> {
    ArrayList<Tarea> mOriginalValues;
    ArrayList<Tarea> data;
    /**
     * Reference to this adapter for the dialog's listener, which calls notifyDataSetChanged after
     * a removal.
     */
    PedidoAdapter those;
    Context context;
    int layoutres;
    public PedidoAdapter(Context context, int resource, ArrayList<Tarea> data) {
        super(context, resource, data);
        this.context = context;
        this.layoutres = resource;
        this.data = data;
        those = this;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        if (row == null) {
            // context must be an Activity for this cast. The icon listener is attached once per
            // inflated row and keeps working after the row is recycled, because it reads
            // holderCopy's Position when tapped.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();
            holder.imgIcono           = (ImageView) row.findViewById(R.id.imgIcono);
            holder.txtCliente           = (TextView) row.findViewById(R.id.txtCliente);
            holder.txtTotal        = (TextView) row.findViewById(R.id.txtTotal);
            holder.txtFecha         = (TextView) row.findViewById(R.id.txtFecha);
            holder.txtObservacion       = (TextView) row.findViewById(R.id.txtObservacion);
            holder.Position = position;


            final RecordHolder holderCopy =holder;

            holder.imgIcono.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is the index this row shows at tap time, since every bind rewrites
                    // it.
                    final Tarea item = data.get(holderCopy.getPosition());
                    if (item == null)
                        return;

                    // Only orders with Estado 0 can be cancelled; in any other state the tap does
                    // nothing.
                    if ( item.Estado != 0 )
                        return;

                    // The dialog's cancel button has no listener, so dismissing the dialog leaves
                    // the order and the list unchanged.
                    new AlertDialog.Builder(v.getContext())
                            .setIcon(android.R.drawable.ic_delete)
                            .setTitle("Cancelar Pedido")
                            .setMessage("¿Está seguro que desea anular este pedido?\n\nNOTA: Ya no será visible y no podrá sincronizarse.")
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Mark the order as cancelled and drop it from the list once saved
                                    item. Estado = -1;
                                    // The row is removed only if the new state was saved;
                                    // otherwise the list stays as it was and the item is pending
                                    // again.
                                    if (item.ActualizarEstado()) {
                                        // Removal uses the holder's Position as it stands when OK
                                        // is pressed.
                                        data.remove(holderCopy.getPosition());
                                        those.notifyDataSetChanged();
                                        // getContext resolves to the adapter's own context, since
                                        // neither enclosing listener interface declares such a
                                        // method.
                                        Toast.makeText(getContext().getApplicationContext(), "Pedido anulado correctamente", Toast.LENGTH_LONG).show();
                                    } else
                                        item.Estado = 0;
                                }
                            }).show();

                }
            });
            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }
        // Position is rewritten on every bind, new or recycled, so the icon's listener acts on the
        // order now shown.
        holder.Position = position;
        Tarea  item = data.get(position);
        holder.imgIcono.setImageResource((item.Estado == 0) ?  R.drawable.ic_delete: R.drawable.ic_check);
        if ( item != null) {
            // An exception while filling the texts is caught and printed, and the row is still
            // returned.
            try{
            if ( item.cliente != null) {
                // A null Nip is replaced with an empty string, stored on the client itself, so the
                // text reads " - " and the name rather than "null - " and the name.
                if ( item.cliente.Nip == null)
                    item.cliente.Nip = "";
                holder.txtCliente.setText(item.cliente.Nip + " - " + item.cliente.RazonSocial);
                holder.txtTotal.setText("Total: $" + Utils.RoundDecimal(item.Total, 2));
                holder.txtFecha.setText(item.Fecha);
                holder.txtObservacion.setText("Obs: " + item.Observacion);
                holder.Position = position;
            }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return row;
    }
    public static class RecordHolder {

        ImageView imgIcono;
        TextView txtCliente;
        TextView txtTotal;
        TextView txtFecha;
        TextView txtObservacion;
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
    public Tarea getItem(int position) {
        // An index outside data gives null instead of an exception, which PedidosFragment treats
        // as no selection.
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

                // Runs on the UI thread and makes the result list the one shown. After an empty
                // constraint that list is mOriginalValues itself.
                data = (ArrayList<Tarea>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Cliente> FilteredArrList = new ArrayList<Cliente>();

                if (mOriginalValues == null) {
                    // The snapshot is copied from data on the first filtering only and serves
                    // every later call.
                    mOriginalValues = new ArrayList<Tarea>(data); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else returns the empty FilteredArrList
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();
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

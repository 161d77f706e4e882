/*
 * Shows invoices or orders as cards in a RecyclerView, with text search and the voiding of orders.
 * The adapter runs in one mode for its whole life: "01" uses listComprobantes and "P" uses
 * listPedidos. The constructor copies the mode's list into a snapshot. filter rebuilds the live
 * list from that snapshot in place, and binding reads from the live list. Tapping a card opens
 * InfoFacturaDialogFragment with the row's id. Voiding an unsynchronized order saves its new state
 * and then removes it from both the live list and the snapshot.
 */
package ec.ideas.lacteosapp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.actViewFacturas;
import ec.ideas.lacteosapp.fragments.InfoFacturaDialogFragment;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ComprobantesAdapter extends RecyclerView.Adapter<ComprobantesAdapter.ComprobanteViewHolder>{

    /**
     * Live list shown in mode "01". filter clears and refills it in place, so the caller's list
     * object is changed too.
     */
    public List<Comprobante> listComprobantes;

    /**
     * Live list shown in mode "P". filter and voiding change it in place.
     */
    public List<Tarea> listPedidos;

    Activity activity;

    View rootView;
    String tipobusqueda;
    Boolean retornar;

    /**
     * Unfiltered copies taken when the adapter is built. filter always rebuilds from these, so
     * items added to the live lists later never appear in search results.
     */
    private List<Comprobante> orginalItems = new ArrayList<>();
    private List<Tarea> orginalItemsP = new ArrayList<>();


    /**
     * tipobusqueda must be non-null, because every method calls equals on it. Any value other than
     * "01" or "P" gives an adapter with zero rows.
     */
    public ComprobantesAdapter(Activity activity, List<Comprobante> listComprobantes, List<Tarea> listPedidos, String tipobusqueda, Boolean retornar) {
        this.activity = activity;
        this.listComprobantes = listComprobantes;
        this.listPedidos = listPedidos;
        this.tipobusqueda = tipobusqueda;
        this.rootView = activity.findViewById(android.R.id.content);
        this.retornar = retornar;

        // Only the active mode's list is copied, and a null list leaves its snapshot empty.
        if(this.tipobusqueda.equals("01")) {
            if (this.listComprobantes != null) {
                orginalItems.addAll(this.listComprobantes);
            }
        }

        if(this.tipobusqueda.equals("P")) {
            if (this.listPedidos != null) {
                orginalItemsP.addAll(this.listPedidos);
            }
        }
    }

    @NonNull
    @Override
    public ComprobanteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ComprobanteViewHolder holder = new ComprobanteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comprobante, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ComprobanteViewHolder holder, int position) {

        // Exactly one of the two arguments is non-null, and bindComprobante picks which one to
        // read by the same mode test.
        if(this.tipobusqueda.equals("01")) {
            holder.bindComprobante(this.listComprobantes.get(position), null);
        } else if(this.tipobusqueda.equals("P")) {
            holder.bindComprobante(null, this.listPedidos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 0 so that an unknown mode shows no rows. The active list must be non-null
        // here.
        int size = 0;
        if(this.tipobusqueda.equals("01")) {
            size = this.listComprobantes.size();
        } else if(this.tipobusqueda.equals("P")) {
            size = this.listPedidos.size();
        }
        return size;
    }

    /**
     * Rebuilds the active live list from its snapshot, keeping the items whose combined search
     * text contains the lowercased query, then redraws every row.
     */
    public void filter(String busqueda) {

        if(this.tipobusqueda.equals("01")) {
            listComprobantes.clear();

            // An empty query restores the full snapshot in its original order.
            if (busqueda.length() == 0) {
                listComprobantes.addAll(orginalItems);
            } else {
                // Both branches use the same predicate. The stream form needs API 24 (N), and the
                // plain loop gives the same result on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The search text joins Nip, the lowercased RazonSocial and NombreComercial,
                    // the Total, NumeroFactura() and Codigo with no separators. Nip, Total, the
                    // number and Codigo are not lowercased, and a match may cross field
                    // boundaries. For example, Nip "17", RazonSocial "Leche SA", NombreComercial
                    // "LSA" and Total 5.5 start as "17leche salsa5.5…", so the query "Salsa"
                    // becomes "salsa" and matches.
                    List<Comprobante> collection = orginalItems.stream()
                            .filter(i -> (i.cliente.Nip.concat(i.cliente.RazonSocial.toLowerCase()).concat(i.cliente.NombreComercial.toLowerCase()).concat(String.valueOf(i.Total)).concat(i.NumeroFactura()).concat(i.Codigo)).contains(busqueda.toLowerCase()))

                            .collect(Collectors.toList());
                    listComprobantes.addAll(collection);
                } else {
                    for (Comprobante i : orginalItems) {
                        if ((i.cliente.Nip.concat(i.cliente.RazonSocial.toLowerCase()).concat(i.cliente.NombreComercial.toLowerCase()).concat(String.valueOf(i.Total)).concat(i.NumeroFactura()).concat(i.Codigo)).contains(busqueda.toLowerCase())) {
                            listComprobantes.add(i);
                        }
                    }
                }
            }
        } else if(this.tipobusqueda.equals("P")) {
            listPedidos.clear();

            if (busqueda.length() == 0) {
                listPedidos.addAll(orginalItemsP);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Orders are searched only on Nip, the two client names and Total, with no
                    // invoice number or Codigo.
                    List<Tarea> collection = orginalItemsP.stream()
                            .filter(i -> (i.cliente.Nip.concat(i.cliente.RazonSocial.toLowerCase()).concat(i.cliente.NombreComercial.toLowerCase()).concat(String.valueOf(i.Total))).contains(busqueda.toLowerCase()))

                            .collect(Collectors.toList());
                    listPedidos.addAll(collection);
                } else {
                    for (Tarea i : orginalItemsP) {
                        if ((i.cliente.Nip.concat(i.cliente.RazonSocial.toLowerCase()).concat(i.cliente.NombreComercial.toLowerCase()).concat(String.valueOf(i.Total))).contains(busqueda.toLowerCase())) {
                            listPedidos.add(i);
                        }
                    }
                }
            }

        }

        // Used instead of item-level notifications because the list contents are replaced
        // wholesale.
        notifyDataSetChanged();
    }

    /**
     * Holds one card's views. As an inner class it reads the adapter's mode and live lists
     * directly.
     */
    class ComprobanteViewHolder extends RecyclerView.ViewHolder {

        TextView tvNombreCliente, tvNumeroComprobante, tvTotal, tvFecha;
        ImageButton btnAnular;

        ComprobanteViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNombreCliente = itemView.findViewById(R.id.tv_NombreCliente);
            tvNumeroComprobante = itemView.findViewById(R.id.tv_NumeroComprobante);
            tvTotal = itemView.findViewById(R.id.tv_Total);
            tvFecha = itemView.findViewById(R.id.tv_Fecha);

            btnAnular = itemView.findViewById(R.id.btnAnular);
        }

        /**
         * Any exception while filling the views is only logged. Views set before the failure keep
         * their new values, and the rest keep whatever a recycled card last showed.
         */
        void bindComprobante(final Comprobante comprobante, final Tarea pedido) {
            try{
                if(tipobusqueda.equals("01")){
                    tvNombreCliente.setText(comprobante.cliente.Nip + " - " + comprobante.cliente.RazonSocial);
                    tvNumeroComprobante.setText("N°: " + comprobante.NumeroFactura());
                    tvTotal.setText("Total: " + Utils.FormatoMoneda(comprobante.Total,2));
                    tvFecha.setText("Fecha: " + comprobante.Fecha);
                    // Invoices can never be voided from this list.
                    btnAnular.setVisibility(View.GONE);
                    // Red marks an invoice with Estado 0 and CodigoSistema 0, the same test the
                    // detail dialog shows as "NO SINCRONIZADO". Green marks everything else.
                    if(comprobante.Estado==0 && comprobante.CodigoSistema==0)
                        itemView.setBackgroundResource(R.drawable.bg_btn_red);
                    else
                        itemView.setBackgroundResource(R.drawable.bg_btn_green);
                } else if(tipobusqueda.equals("P")){
                    tvNombreCliente.setText(pedido.cliente.Nip + " - " + pedido.cliente.RazonSocial);
                    tvTotal.setText("Total: " + Utils.FormatoMoneda(pedido.Total,2));
                    tvFecha.setText("F. Pedido: " + pedido.Fecha);
                    // Orders show no number. Since the mode never changes, the view is never made
                    // visible again.
                    tvNumeroComprobante.setVisibility(View.GONE);

                    // Only unsynchronized orders can be voided
                    if(pedido.Estado==0 && pedido.Pedido==0) {
                        btnAnular.setVisibility(View.VISIBLE);
                        itemView.setBackgroundResource(R.drawable.bg_btn_red);
                    }
                    else {
                        btnAnular.setVisibility(View.GONE);
                        itemView.setBackgroundResource(R.drawable.bg_btn_green);
                    }
                }
            } catch (Exception ex) {
                // The exception itself is logged, since its message may be null.
                Log.d("TAGADAPTER", String.valueOf(ex));
            }


            // The listener is replaced on every bind. It reads getAdapterPosition() at click time,
            // so it opens the item now at that position rather than the one bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment fr = new InfoFacturaDialogFragment();
                    Bundle args = new Bundle();
                    // The dialog reads "tipobusqueda", "idcomprobante" and, for orders only,
                    // "autorizacion". It loads nothing when the id is 0 or less.
                    args.putString("tipobusqueda", tipobusqueda);
                    if(tipobusqueda.equals("01")){
                        args.putInt("idcomprobante", listComprobantes.get(getAdapterPosition()).IdComprobante);
                    } else if(tipobusqueda.equals("P")){
                        args.putInt("idcomprobante", listPedidos.get(getAdapterPosition()).IdTarea);
                        args.putInt("autorizacion", listPedidos.get(getAdapterPosition()).Autorizacion);
                    }
                    fr.setArguments(args);
                    // The hosting activity must be an actViewFacturas, or this cast throws on tap.
                    fr.show(((actViewFacturas) activity).getSupportFragmentManager(), "dialog");
                }
            });

            btnAnular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Kept as a guard even though the button is hidden in mode "01".
                    if(tipobusqueda.equals("01")) {
                        return;
                    }
                    // The order is changed only when "Si" is pressed. "No" passes a null listener,
                    // so the dialog just closes.
                    AlertDialog.Builder conf = new AlertDialog.Builder(v.getContext())
                            .setTitle("Anular pedido no sincronizado")
                            .setMessage("¿Está seguro que desea anular este pedido?\n\nNota: Después de anulado no podrá sincronizarse y ya no será visible.")
                            .setIcon(R.drawable.ic_delete)
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Boolean actualizado = false;

                                    if(tipobusqueda.equals("P")) {
                                        // Estado -1 is set in memory before ActualizarEstado. If
                                        // saving fails, the row goes back to 0 and stays listed.
                                        listPedidos.get(getAdapterPosition()).Estado = -1;
                                        // ActualizarEstado reports whether the new Estado was
                                        // stored. Only a true result removes the row.
                                        actualizado = listPedidos.get(getAdapterPosition()).ActualizarEstado();
                                        if (!actualizado)
                                            listPedidos.get(getAdapterPosition()).Estado = 0;
                                    }

                                    if (actualizado) {
                                        // getAdapterPosition is read again after the dialog, so
                                        // the row may have moved in the meantime. The item is
                                        // removed from the visible list and from orginalItemsP,
                                        // so clearing the filter does not bring it back.
                                        orginalItemsP.remove(listPedidos.remove(getAdapterPosition()));
                                        notifyDataSetChanged();
                                        Utils.showMessage(v.getContext(), "Pedido anulado correctamente.");
                                    } else
                                        Utils.showMessage(v.getContext(), "Ocurrió un error al tratar de anular el pedido.");
                                }
                            });
                    // A null listener means "No" only dismisses the dialog.
                    conf.setNegativeButton("No", null);
                    conf.show();
                }
            });
        }
    }

}

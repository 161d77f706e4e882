/*
 * Shows a dialog with the details of one invoice or one order, picked by the arguments the list
 * adapter passes. onCreateView finds the views and reads the arguments, and when the id is
 * positive it calls BuscarDatos. BuscarDatos loads the record and its product lines on a new
 * thread. A Runnable posted to the view then writes the header, the line columns and the totals.
 * The comprobante and pedido fields are shared between the two threads, and the loader thread
 * replaces them before the post reads them.
 */
package ec.ideas.lacteosapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.utils.Utils;

public class InfoFacturaDialogFragment extends AppCompatDialogFragment {

    private View view;

    private TextView txtNombre, txtInfo;
    private ImageButton btnCerrar;
    private ProgressBar pbCargando;
    private TextView lblCant, lblDetalle, lblPrecio, lblTotal, lblTotales, lblLTotales;

    /**
     * Replaced from the arguments. It picks which record type is loaded and which branch renders
     * it.
     */
    String tipobusqueda = "";
    /**
     * Placeholders until BuscarDatos assigns the loaded records, which may be null.
     */
    Comprobante comprobante = new Comprobante();
    Tarea pedido = new Tarea(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_factura_dialog, container, false);

        txtNombre = view.findViewById(R.id.txtNombre);
        txtInfo = view.findViewById(R.id.txtInfo);
        pbCargando = view.findViewById(R.id.pbCargando);

        btnCerrar = view.findViewById(R.id.btnCerrar);

        lblCant = view.findViewById(R.id.lblCant);
        lblDetalle = view.findViewById(R.id.lblDetalle);
        lblPrecio = view.findViewById(R.id.lblPrecio);
        lblTotal = view.findViewById(R.id.lblTotal);
        lblTotales = view.findViewById(R.id.lblTotales);
        lblLTotales = view.findViewById(R.id.lblLTotales);

        // getArguments() must be non-null here. An empty bundle or an id of 0 leaves the dialog
        // unfilled.
        if(!getArguments().isEmpty()) {
            int idcomprobante = getArguments().getInt("idcomprobante", 0);
            // A missing mode falls back to "01", the invoice view.
            tipobusqueda = getArguments().getString("tipobusqueda", "01");
            // Only order lookups use autorizacion, and it is passed to Usuario.getPedido together
            // with the id.
            int autorizacion = getArguments().getInt("autorizacion", 0);
            if(idcomprobante>0) {
                BuscarDatos(idcomprobante,tipobusqueda, autorizacion);
            }
        }

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog, and does not stop a load still in progress.
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * The loaders run off the UI thread, then the views are filled on the UI thread through a post
     * to the dialog's view.
     */
    private void BuscarDatos(final int id, final String tipobusqueda, final Integer autorizacion) {
        try{
            // The progress bar is hidden again in the posted Runnable, whether or not a record was
            // found.
            pbCargando.setVisibility(View.VISIBLE);
            Thread th = new Thread(){
                @Override
                public void run() {
                    if(tipobusqueda.equals("01")) {
                        // A null result skips loading the product lines. The post then renders
                        // nothing and only hides the progress bar.
                        comprobante = Comprobante.get(id);

                        if(comprobante != null)
                            comprobante.getProductos();

                    } else if(tipobusqueda.equals("P")) {
                        // Orders are looked up through Usuario by id and authorization, and then
                        // their product lines are loaded.
                        pedido = Usuario.getPedido(id, autorizacion);
                        if(pedido != null){
                            pedido.getProductos();
                        }
                    }


                    // Posted to the view rather than the activity, which is gone if the dialog was
                    // dismissed before loading finished.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers a failed load, in which case both branches are
                            // skipped.
                            if(tipobusqueda.equals("01") && comprobante != null) {
                                txtNombre.setText("FA: " + comprobante.NumeroFactura());

                                // The HTML is assembled as a string and converted with
                                // Html.fromHtml into styled text for txtInfo, not shown in a web
                                // view.
                                String html = "<!DOCTYPE html>\n" +
                                        "<html>\n" +
                                        "<head>\n" +
                                        "\t<title></title>\n" +
                                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                                        "    <meta charset=\"utf-8\">\n" +
                                        "</head>\n" +
                                        "<body>\n" +
                                        "\t<div>";

                                html = html
                                        .concat("<div>")
                                        .concat("<span><strong>Nombres     : </strong> "+ comprobante.cliente.RazonSocial +"</span><br>")
                                        .concat("<span><strong>CI/RUC      : </strong> "+ comprobante.cliente.Nip +"</span><br>")
                                        .concat("<span><strong>Factura #   : </strong> "+ comprobante.NumeroFactura() +"</span><br>")
                                        .concat("<span><strong>Fecha       : </strong> "+ comprobante.Fecha +"</span><br>")
                                        .concat("<span><strong>Clave acceso: </strong> "+ comprobante.Codigo +"</span>")
                                        .concat("</div>");

                                // Same sync test the adapter uses to color invoice cards red.
                                if(comprobante.Estado == 0 && comprobante.CodigoSistema == 0) {
                                    html = html.concat("<br><div><h6>Estado: NO SINCRONIZADO</h6></div>");
                                } else {
                                    html = html.concat("<br><div><h6>Estado: SINCRONIZADO</h6></div>");
                                }

                                html = html
                                        .concat("</div>\n" +
                                                "</body>\n" +
                                                "</html>");

                                // Each label is appended to, not reset, so the four columns build
                                // one line per product in the same order. "*" marks a product with
                                // PorcentajeIva above 0, and two spaces keep the unmarked names
                                // aligned.
                                for (Comprobante.DetalleComprobante detalle : comprobante.Productos) {

                                    lblCant.setText(lblCant.getText().toString().concat(String.valueOf(detalle.Cantidad) + "\n"));
                                    lblDetalle.setText(lblDetalle.getText().toString().concat((detalle.Producto.PorcentajeIva > 0 ? "*" : "  ") + detalle.Producto.Abreviatura + "\n"));
                                    lblPrecio.setText(lblPrecio.getText().toString().concat(Utils.FormatoMoneda(detalle.PrecioUnitario, 2) + "\n"));
                                    lblTotal.setText(lblTotal.getText().toString().concat(Utils.FormatoMoneda(detalle.getSubTotal(), 2) + "\n"));
                                }

                                // The labels and the amounts use comprobante.PorcentajeIva.
                                String iva = Utils.RoundDecimal(comprobante.PorcentajeIva, 2).stripTrailingZeros().toPlainString();
                                // Four caption lines match the four amounts written to lblTotales
                                // below.
                                lblLTotales.setText("SUBTOTAL 0%:\n");
                                lblLTotales.setText(lblLTotales.getText().toString().concat("SUBTOTAL " + iva + "%:\n"));
                                lblLTotales.setText(lblLTotales.getText().toString().concat("IVA " + iva + "%:\n"));
                                lblLTotales.setText(lblLTotales.getText().toString().concat("TOTAL:"));

                                // The zero-rate subtotal is what is left after the taxed subtotal
                                // and its tax. For example, Total 13.20, SubtotalIva 10 and
                                // PorcentajeIva 12 give a tax of 1.20 and a zero-rate subtotal of
                                // 13.20 − 10 − 1.20 = 2.00.
                                lblTotales.setText(Utils.FormatoMoneda(comprobante.Total - comprobante.SubtotalIva - (comprobante.SubtotalIva * comprobante.PorcentajeIva / 100), 2) + "\n");
                                lblTotales.setText(lblTotales.getText().toString().concat(Utils.FormatoMoneda(comprobante.SubtotalIva, 2)).concat("\n"));
                                lblTotales.setText(lblTotales.getText().toString().concat(Utils.FormatoMoneda(comprobante.SubtotalIva * comprobante.PorcentajeIva / 100, 2)).concat("\n"));
                                lblTotales.setText(lblTotales.getText().toString().concat(Utils.FormatoMoneda(comprobante.Total, 2)));

                                // The flag-taking overload exists only from API 24. Older devices
                                // use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtInfo.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    txtInfo.setText(Html.fromHtml(html));
                                }
                            } else if(tipobusqueda.equals("P") && pedido != null) {
                                // Orders have no number, so the header is fixed text.
                                txtNombre.setText("PEDIDO CLIENTE");

                                String html = "<!DOCTYPE html>\n" +
                                        "<html>\n" +
                                        "<head>\n" +
                                        "\t<title></title>\n" +
                                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                                        "    <meta charset=\"utf-8\">\n" +
                                        "</head>\n" +
                                        "<body>\n" +
                                        "\t<div>";

                                html = html
                                        .concat("<div>")
                                        .concat("<span><strong>Nombres     : </strong> "+ pedido.cliente.RazonSocial +"</span><br>")
                                        .concat("<span><strong>CI/RUC      : </strong> "+ pedido.cliente.Nip +"</span><br>")
                                        .concat("<span><strong>Fecha       : </strong> "+ pedido.Fecha +"</span><br>")
                                        .concat("<span><strong>Total       : </strong> "+ Utils.FormatoMoneda(pedido.Total,2) +"</span><br>")
                                        .concat("<span><strong>Observación : </strong> "+ pedido.Observacion +"</span><br>")
                                        .concat("</div>");

                                if(pedido.Estado == 0 && pedido.Pedido == 0) {
                                    html = html.concat("<br><div><h6>Estado: NO SINCRONIZADO</h6></div>");
                                } else {
                                    html = html.concat("<br><div><h6>Estado: SINCRONIZADO</h6></div>");
                                }

                                html = html
                                        .concat("</div>\n" +
                                                "</body>\n" +
                                                "</html>");

                                // Same column building as for invoices, using the order's product
                                // lines.
                                for (Tarea.DetalleTarea detalle : pedido.Productos) {

                                    lblCant.setText(lblCant.getText().toString().concat(String.valueOf(detalle.Cantidad) + "\n"));
                                    lblDetalle.setText(lblDetalle.getText().toString().concat((detalle.Producto.PorcentajeIva > 0 ? "*" : "  ") + detalle.Producto.Abreviatura + "\n"));
                                    lblPrecio.setText(lblPrecio.getText().toString().concat(Utils.FormatoMoneda(detalle.PrecioUnitario, 2) + "\n"));
                                    lblTotal.setText(lblTotal.getText().toString().concat(Utils.FormatoMoneda(detalle.getSubTotal(), 2) + "\n"));
                                }

                                // Orders show only the grand total, with no tax breakdown.
                                lblLTotales.setText("TOTAL:");

                                lblTotales.setText(Utils.FormatoMoneda(pedido.Total, 2));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtInfo.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    txtInfo.setText(Html.fromHtml(html));
                                }
                            }
                            // Runs for both modes and for a null record, so the spinner never
                            // stays up after a load that ended normally.
                            pbCargando.setVisibility(View.GONE);
                        }
                    });
                }
            };

            // Exceptions thrown inside run() happen on the new thread and are not caught by the
            // catch below. It only covers the setup on the calling thread.
            th.start();
        } catch (Exception exp) {
            pbCargando.setVisibility(View.GONE);
            Log.d("TAGPRODUCTOFRAGMENT", exp.getMessage());
        }
    }
}

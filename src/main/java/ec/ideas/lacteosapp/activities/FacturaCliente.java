/*
 * Builds an invoice for the static cliente, prints it on a Bluetooth ticket printer and then
 * stores it. The caller must set cliente before starting the activity, because onCreate reads its
 * Nip and RazonSocial at once. Product lines are added through a dialog into comprobante, whose
 * Productos list is also handed to the ItemsComprobante fragment, so notifying that fragment's
 * adapter redraws the lines and lblTotal is refreshed from comprobante.getTotal(). Saving from the
 * menu validates, prints through Printer.btsocket (set in onActivityResult from DeviceList) and
 * calls Save only when printing succeeded.
 */
package ec.ideas.lacteosapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.services.DeviceList;
import ec.ideas.lacteosapp.services.Printer;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;

import layout.ItemsComprobante;

public class FacturaCliente extends AppCompatActivity {

    /**
     * Shared with the launching code; onCreate dereferences it without a null check, so it must be
     * set first.
     */
    public static Cliente cliente;
    public static SQLiteDatabase sqLiteDatabase;
    /**
     * Static so it is reachable outside this instance; assigned in onCreate and rewritten after
     * every added line.
     */
    public static TextView lblTotal;
    public int i=0;
    ListView lstOpciones = null;
    Comprobante comprobante = null;
    Button btnAgregar =null, btnSave=null, btnPagos=null;
    ImageButton btnAdd = null;
    ImageButton btnCerrar = null;
    ItemsComprobante productos;
    Button btnAceptar = null;
    /**
     * Product currently chosen in the dialog spinner; CalculaPrecio prices the quantity with it.
     */
    Producto item;
    Comprobante valor;
    EditText txtCantidad, txtsaldo, txtabono, txtTotal, txtPrecio, txtNDocumento;
    Spinner spProducto;
    CheckBox ckIVA;
    DecimalFormat formatter = new DecimalFormat("#0.00");
    /**
     * Quantity last parsed by CalculaPrecio, then read by the quantity watcher to compute the line
     * total.
     */
    double q;
    private Context context;
    AlertDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factura_cliente);
        builder = new AlertDialog.Builder(this);
        context = this;
        Utilidades.ActionBarFormat(getSupportActionBar(), "Facturación");
        // Fills the header labels with the client's identification and name.
        SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
        SQLite.setTextView(this, cliente.RazonSocial, R.id.lblRazonSocial);
        // A screen recreated after a rotation keeps its invoice, and the new fragment replaces the
        // restored one.
        comprobante = (Comprobante) getLastCustomNonConfigurationInstance();
        if (comprobante == null) comprobante = new Comprobante(cliente);
        // The fragment receives comprobante.Productos itself, so lines added through
        // comprobante.NuevoItem() reach it with only a notifyDataSetChanged call.
        productos = ItemsComprobante.newInstance(comprobante.Productos);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lPanel, productos);
        ft.commit();
        lblTotal = (TextView) findViewById(R.id.lblTotal);
        btnAgregar = (Button)findViewById(R.id.cmdAgregar);
        btnSave = (Button)findViewById(R.id.mnusave);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click, and the field references below are rebound
                // to its views, so they always point at the dialog now on screen.
                final Dialog dialog = new Dialog(context);
                dialog.setTitle("Añadir Item(s)");
                dialog.setContentView(R.layout.producto);
                dialog.show();
                    spProducto = (Spinner) dialog.findViewById(R.id.spProducto);
                    txtCantidad = (EditText) dialog.findViewById(R.id.txtCantidad);
                    txtTotal = (EditText) dialog.findViewById(R.id.txtTotal);
                    txtPrecio = (EditText) dialog.findViewById(R.id.txtPrecio);
                    ckIVA = (CheckBox) dialog.findViewById(R.id.ckIVA);

                    txtCantidad.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // CalculaPrecio also updates q, so the total below uses the quantity
                            // just typed. The shown price is rounded to two decimals, and IVA goes
                            // only into the total; for example a price of 2.50, quantity 4 and 12
                            // percent IVA gives 2.50 + 0.30 = 2.80 and a total of 11.20.
                            Double precio = CalculaPrecio();
                            Integer dec = 2;
                            txtPrecio.setText(Utils.RoundDecimal(precio, dec).toString());
                            // The unrounded, pre-IVA price is kept in the tag, and that tag is
                            // what btnAdd stores as PrecioUnitario.
                            txtPrecio.setTag(precio);
                            if (ckIVA.isChecked())
                                precio += (precio * (Double) ckIVA.getTag() / 100);
                            txtTotal.setText(Utils.RoundDecimal(precio * q, dec).toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    ArrayAdapter<Producto> adltm = new ArrayAdapter<Producto>(context, android.R.layout.simple_spinner_dropdown_item, Producto.getAll());
                    adltm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spProducto.setAdapter(adltm);
                    spProducto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                             item = (Producto) spProducto.getSelectedItem();
                            // The IVA box starts checked only for products whose rate is above
                            // zero; the rate itself travels in the tag.
                            ckIVA.setChecked(item.PorcentajeIva > 0);
                            ckIVA.setTag(item.PorcentajeIva);
                            // Setting the text fires the quantity watcher, so price and total are
                            // recalculated for the newly selected product.
                            txtCantidad.setText("1");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapter) {}
                    });


                btnCerrar = (ImageButton) dialog.findViewById(R.id.cmdCancel);
                btnAdd = (ImageButton) dialog.findViewById(R.id.cmdAdd);
                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // A zero quantity is rejected and the dialog stays open so the user
                            // can correct it.
                            if (SQLite.DoubleVal(txtCantidad.getText().toString()) == 0) {
                                Toast.makeText(context, "Debe ingresar una cantidad mayor que cero para registrar el item a pedido", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Comprobante.DetalleComprobante nItem = comprobante.NuevoItem();
                            nItem.Producto = (Producto) spProducto.getSelectedItem();
                            nItem.Catalogo = nItem.Producto.UnidadBase;
                            // Reads the tag written by the watcher, so the stored unit price is
                            // neither rounded nor taxed.
                            nItem.PrecioUnitario = SQLite.DoubleVal(txtPrecio.getTag().toString());
                            nItem.Cantidad = SQLite.DoubleVal(txtCantidad.getText().toString());
                            // The total is recomputed from the whole comprobante after the new
                            // line is filled in.
                            lblTotal.setText("Total: ".concat(Utils.FormatoMoneda(comprobante.getTotal(), 2)));
                            productos.getAdapter().notifyDataSetChanged();
                            dialog.dismiss();
                      }
                 });

            }
        });
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return comprobante;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Parses the quantity into q and asks the selected product for its price at that quantity. Any
     * exception, such as no product selected yet, leaves the price at 0.
     */
    public double CalculaPrecio() {
        double precio = 0;
        try {
            precio = item.CalculaPrecio(q = SQLite.DoubleVal(txtCantidad.getText().toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return precio;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.mnuOK:
                onSaveFactura();
                break;
        }
        return true;
    }

    /**
     * Returns true only when the socket reports connected and every write up to flush completes.
     * The ticket holds a fixed header, client and invoice data, one row per line, the totals, a
     * download notice, the date and the copy label passed as strTipo.
     */
    private boolean imprimirFactura(String strTipo){
        Printer dato = new Printer(this);
        boolean fImp = false;
        try {
            fImp = Printer.btsocket.isConnected();
            if (Printer.btsocket == null || !fImp)
                return fImp;
            try {
                String[] fechas = dato.getDateTime();
                dato.printUnicode();
                dato.printCustom("EMPRESA EJEMPLO S.A",0,1);
                dato.printCustom("Alimentos Frescos",0,1);
                dato.printCustom("RUC: 0000000000001",0,1);
                dato.printCustom("Av. Principal 100 entre Calle A y Calle B",0,1);
                dato.printCustom("contacto@empresa.example",0,1);
                dato.printCustom("",0,1);

                dato.printCustom("Cliente: ".concat(cliente.RazonSocial),0,0);
                dato.printCustom("CI|RUC: " + cliente.Nip,0,0);
                dato.printCustom("Factura #: " + comprobante.NumeroFactura(),0,0);
                dato.printCustom("Clave Acceso: ".concat(comprobante.Codigo),0,0);
                dato.printCustom("------------------------------------------",0,1);
                dato.printCustom("Cant. |     Detalle    | P. Uni | S. Tot",0,0);
                dato.printCustom("------------------------------------------",0,1);
                // Each row is four fixed-width columns of 6, 15, 8 and 11 characters. The last two
                // use alignment 1, and the description is prefixed with "** " for taxed products.
                for (Comprobante.DetalleComprobante di:comprobante.Productos)
                {
                    // items with IVA are marked with "** "
                    Printer.Data[] Datos={
                            new Printer.Data(6,String.valueOf(di.Cantidad),0)
                            ,new Printer.Data(15,(di.Producto.PorcentajeIva > 0 ? "** " : "") + di.Producto.Abreviatura ,0),
                            new Printer.Data(8,Utils.RoundDecimal(di.PrecioUnitario,2).toString(),1)
                            ,new Printer.Data(11,Utils.RoundDecimal(di.getSubTotal(),2).toString(),1)
                    };
                    dato.printArray(Datos,0,0);
                }
                // refresh the totals before printing them
                comprobante.getTotal();
                dato.printCustom("------------------------------------------",0,1);
                // The untaxed subtotal is derived rather than stored: Total minus the taxed
                // subtotal minus its IVA. For example Total 23.20, SubtotalIva 10 and
                // PorcentajeIva 12 give 23.20 - 10 - 1.20 = 12.00.
                dato.printCustom("SUB TOTAL 0%: "+Utils.FormatoMoneda(comprobante.Total-comprobante.SubtotalIva-(comprobante.SubtotalIva*comprobante.PorcentajeIva/100),2),0,2);
                dato.printCustom("SUB TOTAL 12%: "+Utils.FormatoMoneda(comprobante.SubtotalIva,2),0,2);
                dato.printCustom("IVA 12%: "+Utils.FormatoMoneda(comprobante.SubtotalIva*comprobante.PorcentajeIva/100,2),0,2);
                dato.printCustom("TOTAL: "+Utils.FormatoMoneda(comprobante.Total,2),0,2);
                dato.printCustom("",1,1);
                dato.printCustom(("Descargue su factura electrónica en: \nhttps://facturacion.empresa.example/ \n" +
                                "Utilice como usuario y contraseña su número de indentificación: ").concat(comprobante.cliente.Nip), 0, 0);
                dato.printCustom("",0,1);
                // The first value from getDateTime goes at the left margin and the second at the
                // right margin of one line.
                dato.printText(dato.leftRightAlign("Fecha: "+fechas[0],fechas[1]));
                dato.printNewLine();
                dato.printCustom(strTipo,0,1);
                dato.printUnicode();
                dato.printNewLine();
                dato.printNewLine();
                dato.flush();
            } catch (IOException e) {
                // A write failure reports false and shows the message, so onSaveFactura does not
                // save the invoice.
                fImp=false;
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Any other exception, including one thrown while checking the socket, also ends with
            // false.
            Log.d("impresionTicket",ex.getMessage());
            fImp=false;
        }
        return fImp;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request or result code, the socket held by DeviceList becomes the shared
        // printer socket.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Printer.btsocket = DeviceList.getSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs in this order: validate, record GPS position, stop on any message, set the date, print
     * the customer copy, then save. An invoice is stored only after its ticket printed.
     */
    private void onSaveFactura() {
        String ms=comprobante.Validate();
        // The coordinates are assigned before the validation result is checked, so they are set
        // even when saving stops.
        comprobante.Lat=SQLite.usuario.gpsTracker.getLatitude();
        comprobante.Lon=SQLite.usuario.gpsTracker.getLongitude();
        if (!ms.equals(""))
        {
            Toast.makeText(context, "Para continuar tome nota de los siguientes errores o advertencias: \n" + ms, Toast.LENGTH_LONG).show();
               return;
        }
        // The date is set before Save so that the stored record carries it.
        comprobante.Fecha = Printer.getFecha();
        boolean fImp=  imprimirFactura("* ORIGINAL CLIENTE *");
        if (fImp) {
            if (comprobante.Save()) {
                Toast.makeText(getApplicationContext(), "Información almacenada sin contratiempos", Toast.LENGTH_LONG).show();
                finish();
            } else
                Toast.makeText(getApplicationContext(), "Error del sistema. En caso de tener frecuentes fallas recurrentes, por favor notificar al administrador.", Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getApplicationContext(), "Error de conexión con la impresora. Asegúrese de que la impresora está encendida y que la conexión esté disponible.", Toast.LENGTH_LONG).show();
            // Dropping the shared socket makes later print attempts return false until
            // onActivityResult supplies a new one.
            Printer.btsocket=null;
        }
    }
}

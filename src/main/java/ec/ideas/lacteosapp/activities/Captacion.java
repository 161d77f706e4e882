/*
 * Records one pickup from the supplier held in the static ganadero. The intent extras decide
 * whether the numeric pad enters litres of milk or pounds of hard cheese. The OK menu action
 * checks the amount, attaches the current GPS position and calls print. print sends a receipt over
 * the shared Bluetooth socket of Printer and saves the record only when printing completed. Two
 * dialogs offer a typed cheese amount and a choice between restarting this screen for cheese or
 * printing directly.
 */
package ec.ideas.lacteosapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Ganadero;
import ec.ideas.lacteosapp.services.Printer;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;

public class Captacion extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Mode flags taken from the intent; at most one is expected to be true, and with neither set,
     * OK leaves both amounts untouched.
     */
    boolean vistaqueso = false;
    boolean vistaleche = false;
    TextView textView;
    TextView txtDireccion;


    /**
     * Supplier being captured, set by the caller before this screen starts; it is static, so a
     * restart in reiniciarActividad keeps the same supplier.
     */
    public static Ganadero ganadero;
    EditText txtValor;
    /**
     * Product label from the intent, shown on screen and printed near the top of the receipt.
     */
    String textViewProd;
    TextView txtGanadero, textProducto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captacion);
        Utilidades.ActionBarFormat(getSupportActionBar());

        // Obtener los parámetros del Intent
        Intent intent = getIntent();
        String subtitle = intent.getStringExtra("SUBTITLE");
        // Extras arrive as strings, so parseBoolean gives true only for "true" in any case and
        // false when the extra is missing.
        vistaleche = Boolean.parseBoolean(intent.getStringExtra("VISTALECHE"));
        vistaqueso = Boolean.parseBoolean(intent.getStringExtra("VISTAQUESO"));
        String textViewText = intent.getStringExtra("TEXTVIEW_TEXT");
        textViewProd = intent.getStringExtra("TEXTVIEW_PROD");

        // Establecer el subtitulo en el ActionBar
        if (subtitle != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }

        // Establecer el texto en el TextView
        if (textViewText != null) {
            // The view is looked up only when text was passed in.
            textView = findViewById(R.id.textViewId);
            textView.setText(textViewText);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        txtValor = (EditText)findViewById(R.id.Valor);
        txtGanadero = (TextView)findViewById(R.id.txtProveedor);
        txtDireccion = (TextView)findViewById(R.id.txtDireccion);
        textProducto = (TextView)findViewById(R.id.txtProducto);


        // Supplier details are shown only if a supplier was set.
        if (ganadero != null) {
            txtGanadero.setText(ganadero.RazonSocial);
            txtDireccion.setText(ganadero.Direccion);
            textProducto.setText(textViewProd);
        }

        if (txtValor != null) {
            // The pad works on a numeric string, so it starts at 0.
            txtValor.setText("0");
        }




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuaction, menu);
        // The search item from the shared menu is hidden on this screen.
        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Control de las opciones del Menu
        switch (item.getItemId()) {
            case R.id.mnuOK:
                // Logica para guardado de recogidas.
                if(vistaleche==true) {
                    // Each mode writes its own amount and zeroes the other one, so the record
                    // carries a single product.
                    ganadero.Litros = Double.valueOf(txtValor.getText().toString());
                    ganadero.Librasquesoduro = 0.0;
                } else if(vistaqueso==true) {
                    ganadero.Litros = 0.0;
                    ganadero.Librasquesoduro = Double.valueOf(txtValor.getText().toString());
                }

                // A zero amount is rejected and the event reports not handled; for example, the
                // untouched starting "0" stops here.
                if(vistaleche==true&&ganadero.Litros==0){
                    Toast.makeText(getApplicationContext(), "El valor de litros recibidos debe ser mayor que cero.", Toast.LENGTH_LONG).show();
                    return false;}

                if(vistaleche==false&&vistaqueso==true&&ganadero.Librasquesoduro==0){
                    Toast.makeText(getApplicationContext(), "El valor de libras recibidass debe ser mayor que cero.", Toast.LENGTH_LONG).show();
                    return false;}

                // The location is refreshed before latitude and longitude are read.
                SQLite.usuario.gpsTracker.getLastKnownLocation();

                ganadero.Lat = SQLite.usuario.gpsTracker.getLatitude();
                ganadero.Lon = SQLite.usuario.gpsTracker.getLongitude();

                // Missing coordinates become 0.0, so the next check rejects them together with a
                // real zero.
                if(ganadero.Lat==null) ganadero.Lat=0.0;
                if(ganadero.Lon==null) ganadero.Lon=0.0;

                if(ganadero.Lat==0 || ganadero.Lon==0) {
                    Toast.makeText(getApplicationContext(), "Por favor active el GPS del equipo para poder continuar.", Toast.LENGTH_LONG).show();
                    return false;
                }

                // Printing also performs the save; see print.
                print();

                break;


            // The up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onNumber(View view) {
        // Appends the digit and parses again, which drops leading zeros: "0" plus "5" gives "05",
        // shown as 5.
        txtValor.setText(String.valueOf(Long.valueOf(txtValor.getText().toString() + ((Button) view).getText())));
    }

    public void onClean(View view) {
        txtValor.setText("0");
    }

    public void onBack(View view) {
        try {
            // Removes the last digit, turning "123" into "12". A single digit leaves an empty
            // string, which fails to parse, so the catch resets the field to 0.
            txtValor.setText(Long.valueOf(txtValor.getText().toString().substring(0, txtValor.getText().toString().length() - 1)).toString());
        } catch (Exception ex) {
            txtValor.setText("0");
        }
    }

    /**
     * Asks for a whole number of pounds and writes it to the static supplier, closing this screen
     * on OK; an empty entry only shows a message as the dialog closes.
     */
    public void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Captación de Leches");
        builder.setMessage("Ingrese un valor numérico:");


        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Agregar el EditText al AlertDialog dentro de un LinearLayout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 40, 50, 10);
        layout.addView(input);
        builder.setView(layout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Obtener el valor ingresado por el usuario
                String inputValue = input.getText().toString();

                // Guardar el valor ingresado como libras de queso duro
                if (!inputValue.isEmpty()) {

                    // Convertir a un valor numérico
                    double valorNumerico = Integer.parseInt(inputValue);
                   // The parseInt result is widened to double; for example, "12" becomes 12.0.
                   Captacion.ganadero.Librasquesoduro = valorNumerico;
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Por favor, ingrese un valor válido", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel button clicked
                dialog.cancel();
            }
        });

        // Mostrar el AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Yes restarts the screen for cheese entry, and No prints the current record.
     */
    public void dialogorecogequeso(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Captación de queso duro");
        builder.setMessage("¿Va a recoger el queso duro?");
        // Opción para sí
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Acciones a realizar cuando se selecciona "Sí"
                reiniciarActividad();
            }
        });


        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Acciones a realizar cuando se selecciona "No"
                print();
            }
        });


        // Mostrar el AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Starts a new instance in cheese mode; no TEXTVIEW_PROD extra is passed, so the product label
     * is null there. finish removes the current instance from the back stack.
     */
    private void reiniciarActividad() {
        Intent i = new Intent(this, Captacion.class);
        i.putExtra("SUBTITLE", "Captación - Queso Duro");
        i.putExtra("VISTAQUESO", "true");
        i.putExtra("TEXTVIEW_TEXT", "Libras Recibidas:");

        startActivity(i);
        finish();
    }
    private void print(){
        // Status and capture time are set before printing, so they are on the record whether or
        // not the save runs later.
        ganadero.Estado=1;
        ganadero.FechaCaptacion = Utils.getDateFormat("yyyy-MM-dd HH:mm:ss");
        Printer printer = new Printer(this);
        boolean fImp = false;
        // Printing needs an existing, connected socket; otherwise fImp stays false, and it also
        // serves as the success flag that allows the save.
        if (Printer.btsocket != null) {
            fImp = Printer.btsocket.isConnected();
            if (fImp) {
                try {
                    printer.printNewLine();
                    printer.printCustom("* LACTEOS SAN ISIDRO *", 1,1);
                    printer.printCustom(ganadero.RazonSocial.trim(), 1,1);
                    // The receipt number joins the frequency code and the supplier code with a
                    // dash.
                    printer.printCustom("#: "+ganadero.getFrecuencia().Codigo+"-"+ganadero.Codigo(), 0,1);


                    printer.printCustom(textViewProd, 2,1);
                    if(vistaleche==true)
                    printer.printCustom("Litraje Recibido", 2,1);
                    else if(vistaqueso==true)
                    printer.printCustom("Libras Recibidas", 2,1);


                    // Pattern "#" prints no decimals and rounds the amount; for example, 12.6
                    // litres prints as 13.
                    DecimalFormat formatt = new DecimalFormat("#");
                    printer.printCustom("", 1,1);
                    if(vistaleche==true)
                    printer.printCustom(formatt.format(ganadero.Litros)+" litros", 3,1);
                    else if(vistaqueso==true)
                    printer.printCustom(formatt.format(ganadero.Librasquesoduro)+" libras", 3,1);
                    printer.printCustom("", 1,1);


                    printer.printCustom("Responsable: "+SQLite.usuario.RazonSocial, 0,0);

                    // The route line is printed only when the frequency has a route; a non-zero
                    // Constatacion adds NombreConstatacion on the next line.
                    if (ganadero.getFrecuencia().RutaFrecuencia!= null) {
                        printer.printCustom("Ruta: "+ganadero.getFrecuencia().RutaFrecuencia.Nombre+(ganadero.Constatacion == 0 ? "":"\n"+ganadero.NombreConstatacion), 0,0);
                    }

                    printer.getDateTime();

                    // Puts the date on the left and the time on the right of one line.
                    printer.printCustom(printer.leftRightAlign(Utils.getDateFormat("dd/MM/yyyy"), Utils.getDateFormat("HH:mm")), 0,0);

                    printer.printCustom("", 1,1);
                    printer.printCustom("", 1,1);

                    printer.printUnicode();

                    printer.printNewLine();
                    printer.printNewLine();

                    // Sends the buffered output; an IOException anywhere in the sequence marks
                    // printing as failed and skips the save.
                    printer.flush();

                } catch (IOException e) {
                    fImp = false;
                    e.printStackTrace();
                }

            }
        }

        // Saving only after a successful print ties each stored record to an issued receipt. A
        // successful save closes the screen, and its message says the supplier leaves the list.
        if (fImp) {
            // Save operation
            if(ganadero.Save()) {
                Toast.makeText(getApplicationContext(), "Información almacenada sin contratiempos. Se procede a emitir el recibo. El proveedor desaparecerá del listado.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Error del sistema. En caso de tener frecuentes fallas recurrentes, por favor notificar al adminsitrador.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Error de conexión con la impresora. Asegúrese de que la impresora está encendida y que esté la conexión este disponible.", Toast.LENGTH_LONG).show();
            // Closing and dropping the shared socket after a failure means later captures skip
            // printing until Printer.btsocket is assigned again.
            try {
                if (Printer.btsocket != null) Printer.btsocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Printer.btsocket = null;
        }
    }
}

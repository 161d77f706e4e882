/*
 * Form for creating or editing a prospect client. When the caller has set the static cliente,
 * onCreate copies its fields into the views and selects the matching spinner entries; otherwise it
 * fills location and address from the GPS tracker. Saving from the menu runs validate, which
 * rejects missing identification, copies every view into ncliente and asks the model to check it;
 * SaveProspecto then persists it. ncliente is the same object as cliente when editing and a new
 * Cliente otherwise. The back key clears the static cliente, so the next launch starts empty.
 */
package ec.ideas.lacteosapp.activities;

import android.app.DatePickerDialog;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.TipoIdentificacion;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class act_RegistroProspecto extends AppCompatActivity  {

    /**
     * Built afresh on each date-button click and seeded from the date shown on btnFecha.
     */
    DatePickerDialog dtpDialog;
    Calendar calendar;

    private ImageButton btnObtenerDireccion;
    private TextView txtNip;
    private TextView txtLatitude;
    private TextView txtLongitude;
    /**
     * Besides showing "provincia - canton - parroquia", its tag holds a HashMap with those three
     * keys, which validate reads back into the client; the displayed text itself is never parsed.
     */
    private TextView txtAdminArea;

    private Button btnFecha;
    private Spinner spTipoDocumento;
    private Spinner lstTipoCliente;

    /**
     * Object being filled by validate; it is set to null again after a failed validation or save.
     */
    Cliente ncliente;
    /**
     * Shared input from the caller: non-null means edit mode. mClientes sets it before launching,
     * it is cleared on back and in mClientes.onResume, and it is replaced by the saved object
     * after a successful save.
     */
    public static Cliente cliente;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__registro_prospecto);

        btnObtenerDireccion = (ImageButton) findViewById(R.id.btnObtenerDireccion);
        txtNip = (TextView) findViewById(R.id.txtNIP);
        txtAdminArea = (TextView) findViewById(R.id.txtAdminArea);
        txtLatitude = (TextView) findViewById(R.id.txtLatitud);
        txtLongitude = (TextView) findViewById(R.id.txtLongitud);

        btnFecha = (Button) findViewById(R.id.btnFecha);
        spTipoDocumento = (Spinner) findViewById(R.id.spTipoDocumento);
        lstTipoCliente = (Spinner) findViewById(R.id.lstTipoCliente);
        // The identification spinner must be filled before the edit-mode block below, because that
        // block searches its items by code; LlenaTipoIdentificacion also sets the action bar
        // title.
        LlenaTipoIdentificacion();

        // Default shown for new clients; edit mode overwrites it below unless the stored
        // ProximoContacto is empty.
        btnFecha.setText(Utils.getDateNow());

        if (cliente != null) {
            SQLite.setText(this, R.id.txtNIP, cliente.Nip);
            SQLite.setText(this, R.id.txtApellidos, cliente.Apellido);
            SQLite.setText(this, R.id.txtNombres, cliente.Nombre);
            SQLite.setText(this, R.id.txtNombreComercial, cliente.NombreComercial);
            SQLite.setText(this, R.id.txtEmail, cliente.Correo);
            SQLite.setText(this, R.id.txtfono1, cliente.Fono1);
            SQLite.setText(this, R.id.txtfono2, cliente.Fono2);
            SQLite.setText(this, R.id.txtDireccion1, cliente.Direccion);
            SQLite.setText(this, R.id.txtDireccion2, cliente.Direccion2);
            SQLite.setText(this, R.id.txtLatitud, String.valueOf(cliente.Lat));
            SQLite.setText(this, R.id.txtLongitud, String.valueOf(cliente.Lon));
            SQLite.setText(this, R.id.txtAdminArea, cliente.Provincia + " - " + cliente.Canton + " - " + cliente.Parroquia);
            SQLite.setText(this, R.id.txtReferencia, cliente.Referencia);
            // An empty stored date falls back to today, so the button is not left blank;
            // showDatePickerDialog splits its text into three numbers.
            btnFecha.setText(((cliente.ProximoContacto.equals(("")) ? Utils.getDateNow():cliente.ProximoContacto)));
            SQLite.setText(this, R.id.txtObservacion, cliente.Observacion);

            HashMap<String,String> adminArea = new HashMap<>();
            adminArea.put("provincia", cliente.Provincia);
            adminArea.put("canton", cliente.Canton);
            adminArea.put("parroquia", cliente.Parroquia);

            // Kept as a tag so that a client saved without pressing the location button still
            // carries its existing area fields through validate.
            txtAdminArea.setTag(adminArea);

            if(cliente.TipoDocumento!=null)
            {
                // Linear search by code; if no entry matches, the spinner stays on its first
                // entry, the "00" placeholder that validate rejects.
                for(int i=0; i<spTipoDocumento.getCount(); i++)
                {
                    TipoIdentificacion ti = (TipoIdentificacion)spTipoDocumento.getItemAtPosition(i);
                    if(ti.getCodigo().equals(cliente.TipoDocumento))
                    {
                        spTipoDocumento.setSelection(i, true);
                        break;
                    }
                }
            }

            if(cliente.TipoCliente!=null)
            {
                // Matches each item's toString against the stored text; with no match the spinner
                // keeps its default selection.
                for(int i=0; i<lstTipoCliente.getCount(); i++)
                {
                    String tc=lstTipoCliente.getItemAtPosition(i).toString();
                    if(tc.equals(cliente.TipoCliente))
                    {
                        lstTipoCliente.setSelection(i, true);
                        break;
                    }
                }
            }

        }
        else
            ObtenerUbicacion();

        // Lets the user refresh coordinates and address later, e.g. in edit mode, where they are
        // not fetched automatically.
        btnObtenerDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObtenerUbicacion();
            }
        });

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });

    }

    /**
     * Reads the last known fix from the shared GPS tracker into the latitude and longitude views,
     * then reverse-geocodes it; only the first address returned is used.
     */
    private void ObtenerUbicacion() {


        try {
            SQLite.usuario.gpsTracker.getLastKnownLocation();
            txtLatitude.setText(String.valueOf(SQLite.usuario.gpsTracker.getLatitude()));
            txtLongitude.setText(String.valueOf(SQLite.usuario.gpsTracker.getLongitude()));

            List<Address> dir = SQLite.usuario.gpsTracker.getGeocoderAddress(getApplicationContext());
            // With no geocoder result, the address fields and the area tag keep their previous
            // values, while the coordinates are still updated.
            if (dir != null && dir.size() > 0) {
                SQLite.setText(this, R.id.txtDireccion1, dir.get(0).getThoroughfare());
                SQLite.setText(this, R.id.txtDireccion2, dir.get(0).getSubThoroughfare());

                HashMap<String,String> adminArea = new HashMap<>();
                adminArea.put("provincia", dir.get(0).getAdminArea());
                adminArea.put("canton", dir.get(0).getSubAdminArea());
                adminArea.put("parroquia", dir.get(0).getLocality());

                txtAdminArea.setTag(adminArea);

                SQLite.setText(this, R.id.txtAdminArea, adminArea.get("provincia") + " - " + adminArea.get("canton") + " - " + adminArea.get("parroquia"));
            }

        } catch (Exception ex) {
            // Any failure, including a null tracker or a geocoder error, is shown as a toast and
            // the screen stays open.
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnurecords, menu);

        return true;
    }

    /**
     * Returns false only when SaveProspecto fails; both a validation failure and a successful save
     * return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnusave:
                // validate both checks the form and builds ncliente, so it must run before
                // SaveProspecto.
                if (!validate()) {
                    ncliente = null;
                    return true;
                }
                if (ncliente.SaveProspecto()) {
                    // The saved object becomes the shared cliente before finish, so the static
                    // reflects what was stored.
                    cliente=ncliente;
                    Toast.makeText(this, "Información almacenada sin contratiempos.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, "Número de Identificación no válido o existe un problema al almacenar la información. Si el problema persiste consulte con el administrador del sistema.", Toast.LENGTH_LONG).show();
                    ncliente=null;
                    cliente=null;
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Opens a DatePickerDialog at the date currently on the button and writes the picked date back
     * as a two-digit day, a two-digit month and the year, separated by slashes.
     */
    public void showDatePickerDialog(View v) {

        Locale l = new Locale("ES-es");
        calendar = Calendar.getInstance(l);

        // Expects day/month/year text; DatePickerDialog months are zero-based, so 1 is subtracted,
        // e.g. "05/03/..." opens on day 5, month index 2. Text with fewer than three parts or
        // non-numeric parts throws here.
        String fecha[]=btnFecha.getText().toString().split("/");
        int day=Integer.valueOf(fecha[0]);
        int month=Integer.valueOf(fecha[1])-1;
        int year=Integer.valueOf(fecha[2]);

        dtpDialog=new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String dia;
                // Day padding: 5 becomes "05", while 12 stays "12".
                if(day>=0 && day<10)
                    dia="0" + day;
                else
                    dia=String.valueOf(day);
                // month is zero-based; pad the one-based value to two digits
                String mes;
                if (month>=0 && month<9)
                    mes="0" + (month+1);
                else
                    mes=String.valueOf(month+1);

                String mitextoU = dia + "/" + mes + "/" + year;
                btnFecha.setText(mitextoU);
            }
        }, year, month, day);

        dtpDialog.show();
    }

    /**
     * Returns true only when the form passes the local checks and Cliente.Validate(true) returns
     * an empty message; as a side effect it fills ncliente from every view.
     */
    public boolean validate() {

        // Code "00" is the placeholder entry that LlenaTipoIdentificacion adds first.
        if (((TipoIdentificacion)spTipoDocumento.getSelectedItem()).getCodigo().equals("00")) {
            Utils.showMessage(this, "Debe especificar el tipo de identificación.");
            return false;
        }
        if (txtNip.getText().toString().trim().equals("")) {
            txtNip.setError("Debe especificar el número de identificación.");
            return false;
        }
        // Any identification that contains seven consecutive 9s is rejected, not only an all-9
        // value.
        if (txtNip.getText().toString().trim().contains("9999999")) {
            txtNip.setError("Número de identificación no válido.");
            return false;
        }

        // In edit mode the shared cliente is modified in place, so its fields change even if the
        // later save fails.
        if(cliente==null)
            ncliente = new Cliente(SQLite.usuario);
        else
            ncliente=cliente;

        ncliente.TipoDocumento=((TipoIdentificacion)spTipoDocumento.getSelectedItem()).getCodigo();
        ncliente.Nip = SQLite.getText(this, R.id.txtNIP).trim();
        ncliente.Apellido = SQLite.getText(this, R.id.txtApellidos).trim().toUpperCase();
        ncliente.Nombre = SQLite.getText(this, R.id.txtNombres).trim().toUpperCase();
        // RazonSocial is derived from the upper-cased names, e.g. Apellido "A" and Nombre "B" give
        // "A B".
        ncliente.RazonSocial = ncliente.Apellido + " " + ncliente.Nombre;
        ncliente.NombreComercial = SQLite.getText(this, R.id.txtNombreComercial).trim().toUpperCase();
        ncliente.Correo = SQLite.getText(this, R.id.txtEmail).trim().toLowerCase();
        ncliente.Fono1 = SQLite.getText(this, R.id.txtfono1).trim();
        ncliente.Fono2 = SQLite.getText(this, R.id.txtfono2).trim();
        ncliente.Direccion = SQLite.getText(this, R.id.txtDireccion1).trim();
        ncliente.Direccion2 = SQLite.getText(this, R.id.txtDireccion2).trim();
        ncliente.Referencia = SQLite.getText(this, R.id.txtReferencia).trim();
        ncliente.TipoCliente= SQLite.getSpinner(this, R.id.lstTipoCliente).trim();
        ncliente.Observacion = SQLite.getText(this, R.id.txtObservacion).trim();
        ncliente.ProximoContacto=btnFecha.getText().toString().trim();
        ncliente.Actualizado = 1;

        SQLite.usuario.gpsTracker.getLastKnownLocation();
        // Blank coordinates are stored as 0 rather than passed to Double.valueOf; non-numeric text
        // would still throw NumberFormatException.
        if (txtLatitude.getText().toString().trim().equals(""))
            ncliente.Lat = 0;
        else
            ncliente.Lat = Double.valueOf(txtLatitude.getText().toString().trim());

        if (txtLongitude.getText().toString().trim().equals(""))
            ncliente.Lon = 0;
        else
            ncliente.Lon = Double.valueOf(txtLongitude.getText().toString().trim());

        // Without a tag, the area fields are left as they already were on ncliente.
        if (txtAdminArea.getTag() != null) {
            HashMap<String, String> adminArea = (HashMap<String, String>)txtAdminArea.getTag();
            ncliente.Provincia = adminArea.get("provincia");
            ncliente.Canton = adminArea.get("canton");
            ncliente.Parroquia = adminArea.get("parroquia");
        }

        // The model's check returns a message listing the problems, or an empty string when valid;
        // that same string decides both the toast and the return value.
        String ms = ncliente.Validate(true);
        if (ms.equals("") == false) {
            Toast.makeText(this, "Para continuar los siguientes datos deben ser llenados, completados o corregidos: \n " + ms, Toast.LENGTH_LONG).show();
        }

        return ms.equals("");
    }

    /**
     * Builds the fixed list of identification types; ArrayAdapter displays each entry through its
     * toString, while validate and onCreate compare getCodigo.
     */
    private void LlenaTipoIdentificacion()
    {
        Utilidades.ActionBarFormat(getSupportActionBar(), "Registro de Clientes");

        ArrayList<TipoIdentificacion> tipoIdentificaciones = new ArrayList<>();
        tipoIdentificaciones.add(new TipoIdentificacion("00","SIN IDENTIFICACIÓN"));
        tipoIdentificaciones.add(new TipoIdentificacion("05","CÉDULA"));
        tipoIdentificaciones.add(new TipoIdentificacion("04","RUC"));
        tipoIdentificaciones.add(new TipoIdentificacion("06","PASAPORTE"));
        tipoIdentificaciones.add(new TipoIdentificacion("07","ID. EXTERIOR"));

        ArrayAdapter<TipoIdentificacion> adapter = new ArrayAdapter<TipoIdentificacion>(this,
                android.R.layout.simple_spinner_item, tipoIdentificaciones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoDocumento.setAdapter(adapter);
    }

    /**
     * Clearing the shared cliente on back makes the next launch open as a new prospect unless a
     * caller sets it again; the key is still passed on, so the activity closes normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cliente = null;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}

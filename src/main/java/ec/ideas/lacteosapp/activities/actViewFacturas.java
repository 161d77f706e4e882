/*
 * Lists the signed-in SQLite.usuario's invoices (search type "01") or orders ("P") in a
 * RecyclerView, optionally for one date. onCreate reads the search type, the date and a return
 * flag from the Intent and calls CargarDatos. CargarDatos shows either the list or a background
 * image, depending on whether anything was found. The date menu item reloads the list for a picked
 * date, and typing in the search box filters the current ComprobantesAdapter. tipobusqueda and
 * fecha are shared by all of these, and onResume uses them to title the toolbar.
 */
package ec.ideas.lacteosapp.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.adapters.ComprobantesAdapter;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class actViewFacturas extends AppCompatActivity implements SearchView.OnQueryTextListener {

    SearchView svBusqueda;
    ImageView imgFondo;
    LinearLayout lyContainer;
    DatePickerDialog dtpDialog;
    ProgressDialog pgCargando;
    Toolbar toolbar;
    Calendar calendar;
    /**
     * Only one of these lists is filled, depending on the search type, and the adapter receives
     * the other as null.
     */
    List<Comprobante> listComprobantes = null;
    List<Tarea> listPedidos = null;
    RecyclerView rvComprobantes;
    ComprobantesAdapter comprobanteAdapter;
    String tipobusqueda = "";
    String fecha = "";
    Boolean retornar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_view_facturas);

        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        pgCargando = new ProgressDialog(this);
        rvComprobantes = (RecyclerView)findViewById(R.id.rvComprobantes);
        imgFondo = (ImageView)findViewById(R.id.imgFondo);
        lyContainer = (LinearLayout)findViewById(R.id.lyContainer);
        svBusqueda = (SearchView)findViewById(R.id.svBusqueda);

        svBusqueda.setOnQueryTextListener(this);

        pgCargando.setTitle("Cargando documentos");
        pgCargando.setMessage("Espere un momento...");
        pgCargando.setCancelable(false);

        // Without extras nothing is loaded and tipobusqueda stays empty, so onResume titles the
        // screen "Lista de " with no document name.
        if(getIntent().getExtras() != null){
            tipobusqueda = getIntent().getExtras().getString("tipobusqueda", "01");
            fecha = getIntent().getExtras().getString("fecha", "");
            retornar = getIntent().getExtras().getBoolean("retornar", true);
            CargarDatos(tipobusqueda, fecha, retornar);

        }
    }

    /**
     * Each branch builds a fresh adapter only when the query returns at least one item. Otherwise
     * the list container is hidden and the background image is shown, while any earlier adapter
     * stays attached. Search types other than "01" and "P" change nothing.
     */
    private void CargarDatos(String Tipo, String fecha, Boolean backHome){
        try{
            switch (Tipo){
                case "01":
                    listComprobantes = Comprobante.getByUsuario(SQLite.usuario.IdUsuario, SQLite.usuario.sucursal.IdSucursal, Tipo, fecha);
                    if(listComprobantes != null && listComprobantes.size() != 0){
                        imgFondo.setVisibility(View.GONE);
                        lyContainer.setVisibility(View.VISIBLE);
                        comprobanteAdapter = new ComprobantesAdapter(this, listComprobantes,null, Tipo, backHome);
                        rvComprobantes.setAdapter(comprobanteAdapter);
                    }else{
                        imgFondo.setVisibility(View.VISIBLE);
                        lyContainer.setVisibility(View.GONE);
                    }
                    break;
                case "P":
                    listPedidos = Tarea.getByUsuario(SQLite.usuario.IdUsuario, fecha);
                    if(listPedidos != null && listPedidos.size() != 0){
                        imgFondo.setVisibility(View.GONE);
                        lyContainer.setVisibility(View.VISIBLE);
                        comprobanteAdapter = new ComprobantesAdapter(this, null, listPedidos, Tipo, backHome);
                        rvComprobantes.setAdapter(comprobanteAdapter);
                    }else{
                        imgFondo.setVisibility(View.VISIBLE);
                        lyContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }catch (Exception e){
            // A failure during the query or the adapter setup is logged, and the views stay as
            // they were.
            Log.d("TAGCOMPROBANTE_BUSQUEDA", e.getMessage());
        }
    }

    public void showDatePickerDialog() {
        Locale l = new Locale( "ES-es" );
        calendar = Calendar.getInstance(l);
        // These calendar values are replaced below by the parsed date, so the dialog opens on
        // fecha, or on today when fecha is empty.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Orders use dd/MM/yyyy with "/", and invoices use yyyy-MM-dd with "-". This separator
        // drives both the parsing here and the new date built in onDateSet.
        final String separator = tipobusqueda.equals("P") ? "/" : "-";

        String strfecha = fecha.trim().length() > 0 ? fecha :
                Utils.getDateFormat(tipobusqueda.equals("P") ? "dd/MM/yyyy" :
                        "yyyy-MM-dd");

        // A date passed in the extras must already use the format of its search type, or the split
        // and parse fail. With "/" the parts are day, month, year, so the day is part 0 and the
        // year is part 2. With "-" that order is reversed. The month is reduced by 1 because
        // DatePickerDialog months are zero-based.
        String[] fech = strfecha.split(separator);

        day = Integer.valueOf(separator.equals("/") ? fech[0] : fech[2]);
        month = Integer.valueOf(fech[1]) - 1;
        year = Integer.valueOf(separator.equals("/") ? fech[2] : fech[0]);
        dtpDialog = new DatePickerDialog(actViewFacturas.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String day = "";
                // Days below 10 are padded, so 7 becomes "07".
                if( dayOfMonth >= 0 && dayOfMonth < 10 ){
                    day = "0" + dayOfMonth ;
                }else{
                    day = String.valueOf(dayOfMonth);
                }

                // month is zero-based; pad the one-based month to two digits
                String mes = "";
                // Zero-based 0 becomes "01" and 8 becomes "09", while 9 becomes "10" with no
                // padding.
                if( month >= 0 && month < 9 ){
                    mes = "0" + (month + 1) ;
                }else{
                    mes = String.valueOf(month + 1);
                }

                // Stored in the same format it was parsed from, so reopening the picker starts on
                // the chosen date.
                fecha = separator.equals("/") ? day+separator+mes+separator+year : year+separator+mes+separator+day;
                CargarDatos(tipobusqueda, fecha, retornar);
                // The subtitle always uses "-" and the month from Utils.getMes, unlike the raw
                // fecha that onResume shows.
                toolbar.setSubtitle("Fecha: " + day + "-" + Utils.getMes(month, true) + "-" + year);
            }
        }, year, month, day);
        dtpDialog.show();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the title and colours are applied again after the
        // picker or another activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        String documento = "";
        if(tipobusqueda.equals("01")){
            documento = "facturas";
        }else if(tipobusqueda.equals("P")){
            documento = "pedidos";
        }
        toolbar.setTitle("Lista de " + documento);
        if(!fecha.equals(""))
            toolbar.setSubtitle("Fecha: "+fecha);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.option_date:
                showDatePickerDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until a load has found something, so typing before then does
        // nothing.
        if(comprobanteAdapter != null)
            comprobanteAdapter.filter(newText);
        return false;
    }
}

/*
 * Main screen after login: the Perfil number in SQLite.usuario decides which list fragment fills
 * the panel, which drawer entries appear and which options menu is inflated. Menu actions start
 * worker threads. Some upload pending local records (captaciones, comprobantes, pedidos, visits,
 * clients, GPS positions) to the webservice; others download catalogs, products, clients and
 * routes into local storage. Each shows the shared ProgressDialog while it runs and posts a Toast
 * to the UI thread when done, and the uploads report through the shared HasError flag. Every
 * onResume merges records handed back through static fields of child screens and asks the server
 * for its version to reveal the update label. Perfil 10 also schedules a JobScheduler job for
 * JobServiceGPS and pushes queued positions.
 */
package ec.ideas.lacteosapp.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Catalogo;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Frecuencia;
import ec.ideas.lacteosapp.models.Item;
import ec.ideas.lacteosapp.models.PersonaRuta;
import ec.ideas.lacteosapp.models.Posicion;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.models.Ruta;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.VisitaCliente;
import ec.ideas.lacteosapp.services.JobServiceGPS;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;
import ec.ideas.lacteosapp.webservice;

import java.util.ArrayList;
import java.util.HashMap;

import layout.Clientes;
import layout.Rutas;
import layout.VisitaGanadero;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces are used only for lblUpdate; the handlers switch on the view id, so any
 * other view routed here is ignored.
 */
public class actMain extends AppCompatActivity implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Job id shared by IniciarServicio, DetenerServicio and VerificaServicio; scheduling again
     * with the same id replaces the existing job rather than adding a second one, and cancel and
     * getPendingJob find the job by this value.
     */
    private static final int ID_SERVICE_LOCATION = 1000;
    DrawerLayout drawerLayout;
    ListView listView;
    /**
     * One spinner dialog reused by every network operation; it is not cancelable, so the user
     * waits until the worker thread dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Outcome of the most recent upload, written by the worker threads and read in their final UI
     * runnable; every upload method resets it to false before starting its thread.
     */
    boolean HasError = false;
    /**
     * Same object as this, kept so the anonymous Thread subclasses can call runOnUiThread without
     * qualifying the outer class.
     */
    actMain those;
    /**
     * Only the fragment matching the Perfil branch in onCreate is created and the others stay
     * null, which is why onResume null-checks clientes and visitaGanadero before using them.
     */
    Rutas rutas;
    Clientes clientes;
    VisitaGanadero visitaGanadero;
    /**
     * lblUpdate starts hidden and verificarVersion shows it only after SQLite.linkdescarga has
     * been filled from the server reply, so its click and long-click handlers always find a link
     * once it is visible.
     */
    TextView lblVersion, lblUpdate;
    View view;
    public static SQLiteDatabase sqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        those = this;
        setContentView(R.layout.activity_act_main);
        FragmentManager fm = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drPanel);
        // The dialog is built before the profile switch because the default branch can call
        // getRutas right away, and getRutas shows it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Procesando. Por favor espere.");
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Each case sets the action-bar title, the panel fragment and the drawer entries for one
        // Perfil value. ft, opciones, strings and strings1 are declared in one case and reused in
        // later ones because the switch body is a single scope, so removing or reordering the
        // declaring case breaks the later cases.
        switch (SQLite.usuario.Perfil){
            case 10:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Gestión de Clientes");
                // Called just before the fragment is built from SQLite.usuario.Clientes; the same
                // pattern repeats for Perfil 20 and 8.
                SQLite.usuario.getClientes();
                FragmentTransaction ft = fm.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                ft.add(R.id.lPanel, clientes);
                ft.commit();
                listView = findViewById(R.id.lstOpciones);
                String[] opciones ={"Estado de Pedidos"};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, opciones));
                // Only this profile uploads queued GPS positions and starts the location job;
                // onResume and the logout menu item apply the matching Perfil 10 checks.
                loadPosicion();
                IniciarServicio();
                break;
            case 20:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Emprendedores");
                SQLite.usuario.getClientes();
                ft = fm.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                ft.add(R.id.lPanel, clientes);
                ft.commit();
                listView = findViewById(R.id.lstOpciones);
                opciones = new String[]{"Estado de Pedidos"};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, opciones));
                break;
            // This branch never looks up the drawer list, so listView stays null and the item
            // listener below is not attached.
            case 50:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Registro de Visitas");
                ft= fm.beginTransaction();
                visitaGanadero = VisitaGanadero.newInstance(VisitaCliente.getAll());
                ft.add(R.id.lPanel, visitaGanadero);
                ft.commit();
                break;
            case 2:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Facturación");
                listView = findViewById(R.id.lstOpciones);
                String[] strings ={"Captación de Leche","Recepción de Leche Bodega"};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, strings));
                break;
            case 8:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Ventas Móvil");
                SQLite.usuario.getClientes();
                ft = fm.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                ft.add(R.id.lPanel, clientes);
                ft.commit();
                listView = findViewById(R.id.lstOpciones);
                String[] strings1 = {"Mapa de Clientes"};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, strings1));
                break;
            case 24:
                // The action-bar title is the user's RazonSocial instead of a fixed label.
                Utilidades.ActionBarFormat(getSupportActionBar(),SQLite.usuario.RazonSocial);
                listView = findViewById(R.id.lstOpciones);
                // The second entry is an empty string; tapping it reaches position 1 in the
                // listener below, which finishes the activity.
                strings1 = new String[]{"Mapa de Clientes",""};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, strings1));
                break;
            // Every Perfil not listed above, including the 1 and -1 values that
            // onCreateOptionsMenu handles, shows the route list.
            default:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Captación de Leche");
                SQLite.usuario.getRutas();
                rutas = Rutas.newInstance(SQLite.usuario.Rutas);
                ft = fm.beginTransaction();
                ft.add(R.id.lPanel, rutas);
                ft.commit();
                listView = findViewById(R.id.lstOpciones);
                strings = new String[]{"Captación de Leche", "Recepción de Leche Bodega"};
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text1, strings));
                // Routes download automatically only while SQLite.initialData is false; getRutas
                // sets it through updateInitialData after a successful download, so later launches
                // use the stored routes until mnuRutas is tapped.
                if(!SQLite.initialData){
                    getRutas();
                }
        }
        lblVersion = (TextView)findViewById(R.id.lblVersion);
        lblUpdate = (TextView)findViewById(R.id.lblUpdate);
        // This string must match the one verificarVersion compares against; if the two differ, the
        // update label appears even when the server reports the installed version.
        lblVersion.setText("v"+"1.0.9");
        // Hidden until verificarVersion finds a server version different from the one shown here.
        lblUpdate.setVisibility(View.GONE);
        lblVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Taps go to onClick and onLongClick below, and both act only on the lblUpdate id.
        lblUpdate.setOnClickListener(this);
        lblUpdate.setOnLongClickListener(this);

        // listView is null for Perfil 50, hence the guard before attaching the listener.
        if(listView!=null)
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Position 0 opens the local orders for Perfil 10 and 20 (their "Estado de
                    // Pedidos" entry) and otherwise only closes the drawer; position 1 ends this
                    // activity. The entry texts differ by Perfil, so the same position carries a
                    // different label for each profile.
                    switch (position){
                        case 0:
                            if (SQLite.usuario.Perfil == 10 || SQLite.usuario.Perfil == 20)
                                startActivity(new Intent(getApplicationContext(), actViewPedido.class));
                            break;
                        case 1:

                            finish();
                            break;
                    }
                    // The drawer closes only when the list itself is the open drawer panel.
                    if (drawerLayout.isDrawerOpen(listView))
                        drawerLayout.closeDrawers();
                }
            });
    }

    /**
     * Opens SQLite.linkdescarga with ACTION_VIEW typed as text/html, so a browser-like app handles
     * the download page; any failure, including no app able to take the intent, is only logged.
     * Reached only from a tap on lblUpdate.
     */
    private void DescargaApk(){
        try {
            Log.d("TAGMAIN",SQLite.linkdescarga);
            Uri uri = Uri.parse(SQLite.linkdescarga);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "text/html");
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        }catch (Exception ex){
            Log.d("TAGMAIN",ex.getMessage());
        }

    }

    /**
     * Intercepts the back key and asks for confirmation; returning true consumes the event, so the
     * activity closes only through the dialog's OK button, while every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Salir")
                    .setMessage("¿Está seguro de querer salir de la aplicación?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after every return from a child screen: records left in static fields by the client and
     * visit screens are merged into the visible lists, Perfil 10 refreshes GPS and prompts to
     * enable it, and the server version is checked again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Child screens hand back a created client through their static cliente field; each
        // non-null one is appended to the adapter, then all three fields are cleared so the same
        // client is not appended again on the next resume.
        if(clientes!=null) {
            if(actCliente.cliente!=null)
                clientes.getAdapter().add(actCliente.cliente);
            if (actClient.cliente!=null)
                clientes.getAdapter().add(actClient.cliente);
            if (act_RegistroProspecto.cliente != null)
                clientes.getAdapter().add(act_RegistroProspecto.cliente);
            actCliente.cliente=null;
            actClient.cliente=null;
            act_RegistroProspecto.cliente=null;
            clientes.getAdapter().notifyDataSetChanged();
        }
        // Visits are reloaded from VisitaCliente.getAll instead of appended, so the list mirrors
        // storage whenever the visit screen has left a record.
        if (visitaGanadero != null) {
            if (actRegistraVisitaGanadero.visitaCliente != null) {
                visitaGanadero.setData(VisitaCliente.getAll());
                visitaGanadero.getAdapter().notifyDataSetChanged();
            }
        }
        // GPS failures, including a missing gpsTracker, are caught and logged here so they never
        // stop the version check below.
        try{
            if(SQLite.usuario!=null) {
                // Only Perfil 10 tracks location; if GPS is off, the tracker shows its settings
                // prompt over this activity.
                if (SQLite.usuario.Perfil == 10) {
                    SQLite.usuario.gpsTracker.updateGPSCoordinates();
                    if (!SQLite.usuario.gpsTracker.checkGPSEnabled()) {
                        SQLite.usuario.gpsTracker.showSettingsAlert(this);
                    }
                }
            }

        }
        catch (Exception e){
            Log.d("TAGU",e.getMessage());
        }

          // Runs on every resume, so the update label can appear after the user returns from any
          // screen.
          verificarVersion();
    }
    @Override
    public void onClick(View v) {
        // Only lblUpdate is handled; the try block keeps a failing download launch from ending the
        // click with an exception.
        try {
            switch (v.getId()) {
                case R.id.lblUpdate:
                    DescargaApk();
                    break;
            }
        }
        catch (Exception err){
            Log.d("TAGMAIN",err.getMessage());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the clipboard helper's result, so the long press counts as handled only when the
        // copy reports success; other views return false and fall back to normal click handling.
        switch (v.getId()) {
            case R.id.lblUpdate:
                return  Utils.CopyToClipboard(v.getContext(),SQLite.linkdescarga);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Perfil 8 has no break: it inflates mnucomprobantes and then runs the shared Perfil 10/20
        // search setup, where neither Perfil check inflates another menu.
        switch (SQLite.usuario.Perfil){
            case 1:
            case -1:
                getMenuInflater().inflate(R.menu.mnumain, menu);
                break;
            case 8:
                getMenuInflater().inflate(R.menu.mnucomprobantes, menu);
            case 10:
            case 20:
                if (SQLite.usuario.Perfil==10)
                    getMenuInflater().inflate(R.menu.mnuclientes, menu);
                if (SQLite.usuario.Perfil==20)
                    getMenuInflater().inflate(R.menu.mnucomprobantes, menu);

                // Every menu inflated on this path must declare R.id.mnuAdd and R.id.search,
                // because mnuSearch is used without a null check and mnuOk is used inside the
                // expand listener.
                final MenuItem mnuOk = menu.findItem(R.id.mnuAdd);
                final MenuItem mnuSearch = menu.findItem(R.id.search);


                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) mnuSearch.getActionView();

                // Binding the searchable info is skipped when the search service is unavailable;
                // filtering still works because it relies only on the query text listener below.
                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                }

                // While the search view is expanded both items switch to
                // collapse-with-action-view; on collapse they go back to always shown and the soft
                // keyboard is hidden.
                mnuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        SearchView item = (SearchView) menuItem.getActionView();
                        if (item != null) {
                            item.setIconified(false);
                            item.setFocusable(true);
                        }
                        mnuOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                        mnuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        SearchView item = (SearchView) menuItem.getActionView();
                        if (item != null) {
                            item.setIconified(true);
                            item.setFocusable(false);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        mnuOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        mnuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    }
                });
                // Each keystroke filters the clients adapter; clientes is created in onCreate for
                // Perfil 8, 10 and 20, the only profiles that reach this listener. Submit returns
                // false so SearchView applies its default submit handling.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        clientes.getAdapter().getFilter().filter(s);
                        return false;
                    }
                });
                break;
            case 2:
                getMenuInflater().inflate(R.menu.mnuchofer, menu);
                break;
            case 24:
                getMenuInflater().inflate(R.menu.mnumain, menu);
                break;
            case 50:
                getMenuInflater().inflate(R.menu.mnuactividadgan, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.mnuadmin, menu);
                break;
        }
        return true;
    }

    /**
     * Uploads the frequencies returned by getFrecuencias(1) one at a time on a worker thread. A
     * frequency counts as uploaded only when the server answers exactly OK; it is then set to
     * Estado 2 and saved, and any other answer or a failed save sets HasError. Example: with two
     * frequencies where the first is answered OK and the second with other text, the first is
     * stored as Estado 2 and the error toast is shown.
     */
    private void SubirCaptacion() {
        final ArrayList<Frecuencia> frecuencias = SQLite.usuario.getFrecuencias(1);
        final webservice wservice = new webservice();
        HasError = false;
        // A null list and an empty list both lead to the same nothing-pending toast, and the
        // dialog is shown only when there is something to send.
        if (frecuencias != null) {
            if (frecuencias.size() > 0) {
                dialog.show();
                Thread tr = new Thread() {
                    public void run() {
                        for (Frecuencia item : frecuencias) {
                            String captacion = item.ToJSon();
                            Log.d("SUBIR",captacion);
                            // A fresh login map for each frequency carries the credentials;
                            // captacion holds the frequency JSON and fechaapp the device's current
                            // date as yyyy-MM-dd.
                            HashMap<String, String> nMap = SQLite.usuario.MapLogin();
                            nMap.put("captacion",captacion);
                            nMap.put("fechaapp",Utils.getDateFormat("yyyy-MM-dd"));
                            String Datos = wservice.sendURL("wsloadfrecuencia", nMap);
                            Log.d("SUBIR2",Datos);
                            if (!Datos.isEmpty()) {
                                if (Datos.equals("OK")) {
                                    item.Estado = 2;
                                    if (!item.Guardar())
                                        HasError = true;
                                }else
                                    HasError = true;
                            }else
                                HasError = true;
                            // The finalization call is sent for every frequency whatever the
                            // upload answer was: the same map is reused with captacion removed and
                            // the frequency Codigo added, and its reply is ignored.
                            nMap.remove("captacion");
                            nMap.put("frecuencia",item.Codigo);
                            wservice.sendURL("wsfinalizacargacaptacion", nMap);
                        }
                        dialog.dismiss();
                        // The toast is posted to the UI thread and reads HasError only after the
                        // whole loop, so a single failed frequency turns the whole result into the
                        // error message.
                        those.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!HasError)
                                    Toast.makeText(getApplicationContext(),"Frecuencias de captación subidas sin contratiempos.",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getApplicationContext(),"Error al procesar la información. Por favor vuelva a intentarlo.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                tr.start();
            } else
                Toast.makeText(getApplicationContext(), "No existe información pendiente de carga.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), "No existe información pendiente de carga.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Dispatches menu ids to screens and background operations; after the switch the
        // superclass result is returned for every id.
        switch (item.getItemId()) {
                // Both add items clear the static clients that onResume merges, so only a client
                // created by the screen opened now is appended on return. Perfil 10 opens the
                // prospect form, every other profile the client form.
                case R.id.mnuAdd:
                case R.id.mnuAddProspecto:
                    actCliente.cliente = null;
                    actClient.cliente= null;
                    Intent i;
                    if(SQLite.usuario.Perfil == 10)
                        i = new Intent(getApplicationContext(),act_RegistroProspecto.class);
                    else
                        i = new Intent(getApplicationContext(),actClient.class);
                    startActivity(i);
                    break;
                case R.id.mnuAddActividad:
                    // Cleared first so onResume reloads visits only if the registration screen
                    // stores a new one.
                    actRegistraVisitaGanadero.visitaCliente = null;
                    Intent j = new Intent(getApplicationContext(),actRegistraVisitaGanadero.class);
                    startActivity(j);
                    break;
                case R.id.mnuSubirVisitas:
                    loadVisitas();
                    break;
                case R.id.mnuLoadCaptacion:
                    SubirCaptacion();
                    break;
                case R.id.mnuRutas:
                    getRutas();
                    break;
                case R.id.mnuDDatos:
                    getDato();
                    break;
                case R.id.mnuLoadClientes:
                    getClientes();
                    break;
                case R.id.mnuLoadPedidos:
                 // Perfil 10 and 20 upload pending orders; every other profile uploads pending
                 // comprobantes.
                 if (SQLite.usuario.Perfil == 10 || SQLite.usuario.Perfil == 20)
                     loadPedidos();
                 else
                     loadComprobantes();
                    break;
                case R.id.mnuViewComprobantes:
                    // Both view items open actViewFacturas and differ only in the tipobusqueda
                    // extra: 01 from mnuViewComprobantes, P from mnuViewPedidos.
                    Intent i2 = new Intent(getApplicationContext(),actViewFacturas.class);
                    i2.putExtra("tipobusqueda","01");
                    startActivity(i2);
                    break;
                case R.id.mnuViewPedidos:
                    Intent i3 = new Intent(getApplicationContext(),actViewFacturas.class);
                    i3.putExtra("tipobusqueda","P");
                    startActivity(i3);
                    break;
                case R.id.mnuLogout:
                    // Logout closes the local session, cancels the location job for Perfil 10,
                    // clears the handed-back client, opens mAcitivity and finishes this screen so
                    // back cannot return to it.
                    SQLite.usuario.CerrarSesionLocal(this);
                    if (SQLite.usuario.Perfil == 10)
                        DetenerServicio();
                    actCliente.cliente = null;
                    Intent k = new Intent(getApplicationContext(),mAcitivity.class);
                    startActivity(k);
                    finish();
                    break;
                case R.id.mnuGPS:
                    // Refreshes the tracker's last known location, then shows its latitude and
                    // longitude in a long toast.
                    SQLite.usuario.gpsTracker.getLastKnownLocation();
                    Toast.makeText(this, "Coordenadas: Lat: " + SQLite.usuario.gpsTracker.getLatitude() + ", Lon: " + SQLite.usuario.gpsTracker.getLongitude(),Toast.LENGTH_LONG).show();
                    break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks getlastversion on a worker thread and compares versionapp with the installed string by
     * plain equality, so any difference, older or newer, reveals the update label. When they
     * differ, the reply's versionapp goes to SQLite.newversion and linkapp to SQLite.linkdescarga
     * before the label is shown on the UI thread.
     */
    private void verificarVersion(){
        final webservice wservice = new webservice();
        Thread th = new Thread() {
            public void run() {
                try {
                    // The request carries no parameters, not even the login map.
                    HashMap<String, String> nMap = new HashMap<String, String>();
                    final String strRespuesta = wservice.sendURL("getlastversion", nMap);
                    Log.d("TAGMAIN","RESP: " + strRespuesta);
                    final JSONObject obj = wservice.toJSONObject(strRespuesta);
                    // A null parse result or a reply without versionapp leaves the label hidden;
                    // any exception, such as a missing linkapp after newversion was already set,
                    // is only logged.
                    if (obj != null) {
                        if (obj.has("versionapp")){
                            // se compara con la versión instalada
                            if (!obj.getString("versionapp").equals("1.0.9")) {
                                SQLite.newversion = obj.getString("versionapp");
                                SQLite.linkdescarga = obj.getString("linkapp");
                                actMain.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblUpdate.setVisibility(View.VISIBLE);
                                        // Alignment moves to text end so the version text sits
                                        // beside the now visible update label.
                                        lblVersion.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                        lblUpdate.setText(Html.fromHtml(getResources().getString(R.string.update)));
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.d("TAGMAIN",ex.getMessage());
                }
            }
        };
        th.start();
    }

    /**
     * Uploads pending comprobantes in order, chaining a transaction number: each request sends the
     * transaccion returned by the previous reply, starting at 0. Example: if the first reply holds
     * transaccion 7, that comprobante gets Estado 7 and the next request sends transaccion 7.
     */
    private void loadComprobantes(){
        final webservice wservice = new webservice();
        HasError=false;
        dialog.show();
        Thread tr = new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<Comprobante> items = SQLite.usuario.getComprobantesPendientes();
                    int transaccion = 0;
                    for (Comprobante item : items){
                        try {
                            // Products are loaded onto the comprobante before ToJSon so the
                            // serialized document includes its lines.
                            item.getProductos();
                            HashMap<String, String> nMap = SQLite.usuario.MapLogin();
                            nMap.put("comprobante", item.ToJSon());
                            nMap.put("transaccion",String.valueOf(transaccion));
                            String strRespuesta = wservice.sendURL("loadComprobante", nMap);
                            JSONObject jsonObject = wservice.toJSONObject(strRespuesta);
                            Log.d("comprobantes",item.ToJSon());
                            try {
                                // The server ids are written back to the comprobante and to its
                                // client, then both are saved so later operations refer to the
                                // server records.
                                item.CodigoSistema = jsonObject.getInt("idcomprobante");
                                item.cliente.CodigoSistema = jsonObject.getInt("idpersona");
                                item.Estado = jsonObject.getInt("transaccion");
                                transaccion = jsonObject.getInt("transaccion");
                                item.ActualizarEstado();
                                item.cliente.Save();
                            }catch (JSONException ex){
                                HasError = true;
                                those.runOnUiThread(() -> Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show());
                            }
                        }catch (Exception ec1){
                            HasError = true;
                            ec1.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                    those.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HasError) {
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                catch (Exception ec1){
                    // Reached when the pending list cannot be read or the completion steps throw;
                    // the dialog is dismissed here too so it does not stay on screen.
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(),ec1.getMessage(),Toast.LENGTH_LONG).show();
                    }catch (Exception ex){ex.printStackTrace();}
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Sends every visit from VisitaCliente.getAll to wsloadvisita; an exact OK reply calls
     * changeEstado on that visit, any other reply sets HasError, and an exception for one visit is
     * printed without stopping the loop.
     */
    private void loadVisitas(){
        final webservice wservice = new webservice();
        HasError=false;
        dialog.show();
        Thread tr = new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<VisitaCliente> items = VisitaCliente.getAll();
                    for (VisitaCliente item : items){
                        try {
                            HashMap<String, String> nMap = SQLite.usuario.MapLogin();
                            nMap.put("visita", item.ToJSon());
                            String strRespuesta = wservice.sendURL("wsloadvisita", nMap);
                            if(strRespuesta.equals("OK")){
                                item.changeEstado();
                            }else
                                HasError=true;
                        }catch (Exception ec1){
                            ec1.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                    those.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HasError) {
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                catch (Exception ec1){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(),ec1.getMessage(),Toast.LENGTH_LONG).show();
                    }catch (Exception ex){ex.printStackTrace();}
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Uploads pending orders with their product lines to loadpedido and stores the client and
     * order ids the server returns.
     */
    private void loadPedidos(){
        final webservice wservice = new webservice();
        HasError=false;
        dialog.show();
        Thread tr = new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<Tarea> items = SQLite.usuario.getPedidosPendientes();
                    for (Tarea item : items){
                        // se omiten los pedidos de consumidor final
                        if(item.cliente!= null && !item.cliente.Nip.contains("999999999")){
                            item.getProductos();
                            HashMap<String, String> nMap = SQLite.usuario.MapLogin();
                            String jsonPedido = item.ToJSon();
                            nMap.put("pedido", jsonPedido);
                            String strRespuesta = wservice.sendURL("loadpedido", nMap);
                            JSONObject jsonObject = wservice.toJSONObject(strRespuesta);
                            try {
                                // The client id and Estado 1 are saved before idpedido is checked,
                                // so a reply with idpedido 0 still updates the client but leaves
                                // the stored order unchanged and sets HasError. Example: idpersona
                                // 12 with idpedido 0 saves client 12 and ends with the error
                                // toast.
                                item.cliente.CodigoSistema = jsonObject.getInt("idpersona");
                                item.Estado = 1;
                                item.cliente.Save();
                                item.Pedido = jsonObject.getInt("idpedido");
                                if (item.Pedido != 0)
                                    item.ActualizarEstado();
                                else {
                                    HasError = true;
                                }
                            }catch (JSONException ex){
                                HasError = true;
                                those.runOnUiThread(() -> Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show());
                            }
                        }
                    }
                    dialog.dismiss();
                    those.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HasError) {
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                catch (Exception ec1){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(),ec1.getMessage(),Toast.LENGTH_LONG).show();
                    }catch (Exception ex){ex.printStackTrace();}
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Uploads pending orders through a two-step exchange: loadpedido returns a plain integer order
     * id, and each product line is then sent to detallepedido tagged with that id.
     */
    private void cargarPedidos(){
        final webservice wservice = new webservice();
        HasError=false;
        dialog.show();
        Thread tr = new Thread(){
          @Override
            public void run() {
                try {
                    ArrayList<Tarea> items = SQLite.usuario.getPedidosPendientes();
                    for (Tarea item : items){
                        item.getProductos();
                        String strRespuesta = wservice.sendURL("loadpedido",item.Map());
                        // SQLite.IntVal turns the whole reply into the order id; only a nonzero id
                        // updates the stored order, and zero sets HasError.
                        item.Pedido = SQLite.IntVal(strRespuesta);
                        item.Estado = 1;
                        // Lines are sent after the header because each detail map is built from
                        // the item.Pedido id the header call returned.
                        for (Tarea.DetalleTarea producto : item.Productos){
                            wservice.sendURL("detallepedido",producto.Map(item.Pedido));
                        }
                        if (item.Pedido != 0)
                            item.ActualizarEstado();
                        else
                            HasError = true;
                    }
                    dialog.dismiss();
                    those.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HasError) {
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                catch (Exception ec1){
                    dialog.dismiss();
                    try {Toast.makeText(getApplicationContext(),ec1.getMessage(),Toast.LENGTH_LONG).show();}
                    catch (Exception ex){ex.printStackTrace();}
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Syncs clients: locally changed clients from getClientesSC are posted to loadcliente and saved
     * when the reply parses to a nonzero id, then removeClientes runs and the list is rebuilt from
     * wsclientes. Uploading first gives locally created clients a server id before the stored list
     * is replaced.
     */
    private void sincronizarClientes(){
        final webservice wservice = new webservice();
        dialog.show();
        Thread tr = new Thread() {
            // jsonArray doubles as the success flag read by the UI runnable: it stays null when
            // the download is empty, the literal text null, or cannot be parsed.
            JSONArray jsonArray = null;

            @Override
            public void run() {
                try {
                    ArrayList<Cliente> items = SQLite.usuario.getClientesSC();
                    for(Cliente item : items) {
                        String strRespuesta = wservice.sendURL("loadcliente", item.Map());
                        item.CodigoSistema = SQLite.IntVal(strRespuesta);
                        item.Actualizado = 0;
                        if(item.CodigoSistema!=0)
                            item.Save();
                    }
                    SQLite.usuario.removeClientes();
                    String Datos = wservice.sendURL("wsclientes", SQLite.usuario.MapLogin());
                    if (!Datos.isEmpty() && !Datos.equals("null")) {
                        jsonArray = wservice.toJSON(Datos);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Cliente cliente = new Cliente(SQLite.usuario);
                                    cliente.Actualizado = 0;
                                    cliente.CodigoSistema = jsonObject.getInt("idpersona");
                                    cliente.Nip = jsonObject.getString("nip");
                                    cliente.RazonSocial = jsonObject.getString("razonsocial");
                                    cliente.NombreComercial = jsonObject.getString("nombrecomercial");
                                    cliente.Ubicacion = jsonObject.getInt("parroquiaid");
                                    cliente.Direccion = jsonObject.getString("direccion");
                                    cliente.Fono1 = jsonObject.getString("fono1");
                                    cliente.Fono2 = jsonObject.getString("fono2");
                                    cliente.Fono3 = jsonObject.getString("fono3");
                                    cliente.Correo = jsonObject.getString("correo");
                                    cliente.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();
                    actMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonArray != null) {
                                clientes.setData(SQLite.usuario.getClientes());
                                clientes.getAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception ec1) {
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Client sync behind mnuLoadClientes in two phases: upload local changes, then clear and
     * download the server list. Perfil 10 uses loadcliente2 and wsclientes2 with complete maps;
     * other profiles use loadcliente and wsclientes with the shorter map.
     */
    private void getClientes(){
        final webservice wservice = new webservice();
        dialog.show();
        Thread tr = new Thread() {
            JSONArray jsonArray = null;

            @Override
            public void run() {
                try {
                    ArrayList<Cliente> items = SQLite.usuario.getClientesSC();
                    for (Cliente item : items) {
                        // Perfil 10 skips clients whose Nip contains eight 9s; every other profile
                        // uploads all of them.
                        if ((SQLite.usuario.Perfil != 10 || !item.Nip.contains("99999999"))) {
                            String accion = (SQLite.usuario.Perfil == 10 ? "loadcliente2" : "loadcliente");
                            HashMap<String,String> map = SQLite.usuario.Perfil == 10 ? item.MapComplete() : item.Map();
                            String strRespuesta = wservice.sendURL(accion, map);
                            // An empty reply leaves CodigoSistema as it was. Perfil 10 reads
                            // idcliente from a JSON reply (0 when it is not JSON) and the others
                            // parse the whole reply as an integer; either way only a nonzero id
                            // from a reply leads to a save with Actualizado 0, so a client whose
                            // upload failed stays pending.
                            if (!"".equals(strRespuesta))
                                if (SQLite.usuario.Perfil == 10) {
                                    JSONObject jObject = wservice.toJSONObject(strRespuesta);
                                    item.CodigoSistema = jObject == null ? 0 : jObject.getInt("idcliente");
                                } else {
                                    item.CodigoSistema = SQLite.IntVal(strRespuesta);
                                }
                            item.Actualizado = 0;
                            if (item.CodigoSistema != 0 && !"".equals(strRespuesta))
                                item.Save();
                        }
                    }

                    // Runs only after the upload loop, so local changes are sent before the stored
                    // list is cleared, and only once the download has given a list, so a failed
                    // download keeps the stored clients.
                    String Datos = wservice.sendURL((SQLite.usuario.Perfil == 10 ? "wsclientes2" : "wsclientes"), SQLite.usuario.MapLogin());
                    if (wservice.toJSON(Datos) != null)
                        SQLite.usuario.removeClientes();

                    // Perfil 8 always gets a local CONSUMIDOR FINAL client with CodigoSistema 0,
                    // re-created right after the clear; loadPedidos and the Perfil 10 upload
                    // filter recognise it by the run of 9s in its Nip.
                    if(SQLite.usuario.Perfil == 8) {
                        Cliente cliente = new Cliente(SQLite.usuario);
                        cliente.Actualizado = 0;
                        cliente.CodigoSistema = 0;
                        cliente.Nip = "9999999999999";
                        cliente.RazonSocial = "CONSUMIDOR FINAL";
                        cliente.NombreComercial = "";
                        cliente.Ubicacion = 0;
                        cliente.Direccion = "N/D";
                        cliente.Fono1 = "";
                        cliente.Fono2 = "";
                        cliente.Fono3 = "";
                        cliente.Correo = "consumidor.final@example.com";
                        cliente.Save();
                    }
                    // A reply that is empty or the word null counts as no data: jsonArray stays
                    // null and the error toast is shown.
                    if (!Datos.isEmpty() && !Datos.equals("null")) {
                        jsonArray = wservice.toJSON(Datos);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each record is saved on its own; one missing a required key
                                    // is skipped by the JSONException handler and the rest still
                                    // load.
                                    Cliente cliente = new Cliente(SQLite.usuario);
                                    cliente.Actualizado = 0;
                                    cliente.CodigoSistema = jsonObject.getInt("idpersona");
                                    cliente.Nip = jsonObject.getString("nip");
                                    cliente.RazonSocial = jsonObject.getString("razonsocial");
                                    cliente.NombreComercial = jsonObject.getString("nombrecomercial");
                                    cliente.Ubicacion = jsonObject.getInt("parroquiaid");
                                    cliente.Direccion = jsonObject.getString("direccion");
                                    cliente.Fono1 = jsonObject.getString("fono1");
                                    cliente.Fono2 = jsonObject.getString("fono2");
                                    cliente.Fono3 = jsonObject.getString("fono3");
                                    cliente.Correo = jsonObject.getString("correo");
                                    // These fields come only for Perfil 10 and each is optional:
                                    // absent coordinates become 0, absent texts empty, TipoCliente
                                    // defaults to C and ReferidoPor to 0.
                                    if (SQLite.usuario.Perfil == 10) {
                                        cliente.Lat = jsonObject.has("lat")? jsonObject.getDouble("lat"):0;
                                        cliente.Lon = jsonObject.has("lon") ? jsonObject.getDouble("lon"):0;
                                        cliente.Apellido = jsonObject.has("apellidos") ? jsonObject.getString("apellidos") : "";
                                        cliente.Nombre = jsonObject.has("nombres") ? jsonObject.getString("nombres") : "";
                                        cliente.Direccion2 = jsonObject.has("direccion2") ? jsonObject.getString("direccion2") : "";
                                        cliente.Referencia = jsonObject.has("referencia") ? jsonObject.getString("referencia") : "";
                                        cliente.TipoCliente = jsonObject.has("tipocliente") ? jsonObject.getString("tipocliente") : "C";
                                        cliente.Observacion = jsonObject.has("observacion") ? jsonObject.getString("observacion") : "";
                                        cliente.ReferidoPor = jsonObject.has("referidopor") ? jsonObject.getInt("referidopor") : 0;
                                        cliente.ProximoContacto = jsonObject.has("proximocontacto") ? jsonObject.getString("proximocontacto") : "";
                                        cliente.Provincia = jsonObject.has("provincia") ? jsonObject.getString("provincia") : "";
                                        cliente.Canton = jsonObject.has("canton") ? jsonObject.getString("canton") : "";
                                        cliente.Parroquia = jsonObject.has("parroquia") ? jsonObject.getString("parroquia") : "";
                                    }
                                    cliente.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();
                    actMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonArray != null) {
                                // clientes is dereferenced here, so this path relies on the
                                // Clientes fragment having been created in onCreate.
                                clientes.setData(SQLite.usuario.getClientes());
                                clientes.getAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception ec1) {
                    dialog.dismiss();
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Downloads catalogs from wscatalogo and then products from wsproducto, saving each record;
     * catalogs are stored first, and each product resolves its UnidadBase through Catalogo.get
     * with the unidadbase id.
     */
    private void getDato() {
        final webservice wservice = new webservice();
        dialog.show();
        Thread tr = new Thread() {
            JSONArray jsonArray = null;

            @Override
            public void run() {
                try {
                    String Datos = wservice.sendURL("wscatalogo", SQLite.usuario.MapLogin());
                    if (!Datos.isEmpty() && !Datos.equals("null")) {
                        jsonArray = wservice.toJSON(Datos);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Catalogo catalogo = new Catalogo();
                                    catalogo.IdCatalogo = jsonObject.getInt("idcatalogo");
                                    catalogo.Nombre = jsonObject.getString("nombrecatalogo");
                                    catalogo.Abreviatura = jsonObject.getString("abreviatura");
                                    catalogo.GrupoCode = jsonObject.getString("grupocode");
                                    catalogo.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    String strPro = wservice.sendURL("wsproducto", SQLite.usuario.MapLogin());
                    if (!strPro.isEmpty() && !strPro.equals("null")) {
                        // jsonArray is overwritten by the product reply, so the final toast
                        // reports on products when wsproducto returns data and otherwise on the
                        // catalog step.
                        jsonArray = wservice.toJSON(strPro);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Producto producto = new Producto();
                                    producto.IdProducto = jsonObject.getInt("idproducto");
                                    producto.NombreProducto = jsonObject.getString("nombreproducto");
                                    producto.Abreviatura = jsonObject.getString("abreviatura");
                                    producto.UnidadBase = Catalogo.get(jsonObject.getInt("unidadbase"));
                                    producto.PVP1 = jsonObject.getDouble("pvp1");
                                    producto.PVP2 = jsonObject.getDouble("pvp2");
                                    producto.PVP3 = jsonObject.getDouble("pvp3");
                                    producto.PVP4 = jsonObject.getDouble("pvp4");
                                    producto.PVP5 = jsonObject.getDouble("pvp5");
                                    producto.PorcentajeIva = jsonObject.getDouble("porcentajeiva");
                                    producto.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();
                    actMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonArray != null) {
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception ec1) {
                    dialog.dismiss();
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Downloads the user's routes with their ganaderos, using getURL with clave and usuario items
     * instead of the login map that the other downloads send.
     */
    private void getRutas(){
        final webservice wservice = new webservice();
        dialog.show();
        Thread tr = new Thread(){
            JSONArray jsonArray = null;
            @Override
            public void run() {
                try{
                    ArrayList<Item> parametros = new ArrayList<Item>();
                    parametros.add(new Item("clave",SQLite.usuario.Clave));
                    parametros.add(new Item("usuario",SQLite.usuario.Usuario));
                    String Datos = wservice.getURL("wsrutas",parametros);
                    if(!Datos.isEmpty() && !Datos.equals("null")) {
                        jsonArray = wservice.toJSON(Datos);
                        // Stored routes are cleared only once a reply with a list has arrived, so
                        // a failed request keeps the previous routes.
                        if (jsonArray != null) {
                            Ruta.clear(SQLite.usuario);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try{
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Ruta ruta = new Ruta();
                                    ruta.IdRuta = jsonObject.getInt("idruta");
                                    ruta.Nombre = jsonObject.getString("nombreruta");
                                    ruta.Ubicacion = jsonObject.getString("provincia") + " - " + jsonObject.getString("canton") + " - " + jsonObject.getString("nombreparroquia");
                                    ruta.HoraInicio = jsonObject.getString("horainicio");
                                    ruta.HoraLlegada = jsonObject.getString("horallegada");
                                    ruta.Frecuencia = jsonObject.getString("frecuencia");
                                    ruta.Usuario = jsonObject.getInt("choferid");
                                    // The route is saved before its ganaderos, each of which is
                                    // constructed with this ruta, saved and added to its Ganaderos
                                    // list.
                                    ruta.Guardar();
                                    for (int j = 0; j < jsonObject.getJSONArray("ganaderos").length(); j++) {
                                        JSONObject object = jsonObject.getJSONArray("ganaderos").getJSONObject(j);
                                        if(object!=null){
                                            PersonaRuta persona = new PersonaRuta(ruta);
                                            persona.IdPersona = object.getInt("personaid");
                                            persona.RazonSocial = object.getString("razonsocial");
                                            persona.Fono = object.getString("fono");
                                            persona.Direccion = object.getString("direccion");
                                            persona.CabezasGanado = object.getInt("cabezas");
                                            persona.HectareasPastoraje = object.getInt("hectareaspastoraje");
                                            persona.Constatacion = object.getInt("constatacion");
                                            persona.RutaConstata = object.getString("nombrerutaconstata");
                                            // The producer flags arrive as text; only exactly t
                                            // becomes 1, any other value becomes 0.
                                            persona.Estadoproducequeso = object.getString("estadoproducequeso").equals("t") ? 1 : 0;
                                            persona.Estadoproduceleche = object.getString("estadoproduceleche").equals("t") ? 1 : 0;
                                            persona.Save();
                                            ruta.Ganaderos.add(persona);
                                        }
                                    }
                                }catch (JSONException e)
                                {e.printStackTrace();}
                            }
                        }
                    }
                    dialog.dismiss();
                    actMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success shows the route count from the reply and persists
                            // initialData as true, which stops onCreate from downloading routes
                            // automatically on later launches.
                            if(jsonArray!=null){
                                // The route list is the adapter's own, so it is refilled here
                                // on the UI thread, right before the adapter is notified.
                                SQLite.usuario.getRutas();
                                rutas.getRutaAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Información de " + String.valueOf(jsonArray.length()) + " ruta(s) descargada(s) con éxito.", Toast.LENGTH_SHORT).show();
                                SQLite.initialData = SQLite.usuario.updateInitialData(getApplicationContext(),true);
                            }else{
                                Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }catch(Exception ec1){
                    dialog.dismiss();
                    ec1.printStackTrace();
                }
            }
        };
        tr.start();
    }

    /**
     * Schedules JobServiceGPS under ID_SERVICE_LOCATION, persisted and requiring any network. From
     * Android N on it is a one-off job with at least 5000 ms delay; earlier versions get a
     * periodic job with a 5000 ms interval. The schedule result is only logged.
     */
    private void IniciarServicio(){
        try {
            ComponentName componentName = new ComponentName(this.getApplicationContext(),JobServiceGPS.class);
            JobInfo info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info = new JobInfo.Builder(ID_SERVICE_LOCATION,componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setMinimumLatency(5000)
                        .build();
            }else{
                info = new JobInfo.Builder(ID_SERVICE_LOCATION,componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setPeriodic(5000)
                        .build();
            }

            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            int result = scheduler.schedule(info);

            if(result == JobScheduler.RESULT_SUCCESS){
                Log.d("TAG","Completado correctamente");
            }else{
                Log.d("TAG","Ha ocurrido un error en el job!!!");
            }

        }catch (Exception e){
            Log.d("TAG",e.getMessage());
        }
    }

    /**
     * Cancels the job by its id; called on logout for Perfil 10.
     */
    private  void DetenerServicio(){
        try{
            JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.cancel(ID_SERVICE_LOCATION);
            Log.d("TAG","Job Cancelado por el usuario!");
        }catch (Exception e){
            Log.d("TAG",e.getMessage());
        }
    }

    /**
     * Reports whether a job with ID_SERVICE_LOCATION is pending; getPendingJob returns null when
     * none is scheduled, and any exception also yields false.
     */
    private  boolean VerificaServicio(){
        boolean result=false;
        try{
            JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
            JobInfo jInfo = scheduler.getPendingJob(ID_SERVICE_LOCATION);
            if (jInfo!=null){
                result = true;
                Log.d("TAG","EL SERVICIO ESTA INICIADO");
            }else{
                Log.d("TAG","EL SERVICIO NO ESTÀ INICIADO");
            }
        }catch (Exception e){
            Log.d("TAG",e.getMessage());
        }
        return result;
    }

   /**
    * Uploads the positions returned by getUbicaciones(0) to loadposicion, each mapped with the
    * user's Usuario, and marks a position with updatePosicion(id, 1) only when the reply is
    * exactly OK, leaving the others for the next run. Failures inside the thread are discarded
    * without logging.
    */
   public void loadPosicion(){
        try {
            final webservice wservice = new webservice();
            Thread tr = new Thread(){
                @Override
                public void run() {
                    try{
                        ArrayList<Posicion> items = SQLite.usuario.getUbicaciones(0);
                        for (Posicion item: items) {
                            HashMap<String,String> nMap = item.Map(SQLite.usuario.Usuario);
                            String strRespuesta = wservice.sendURL("loadposicion",nMap);
                            if (strRespuesta.equals("OK"))
                                SQLite.usuario.updatePosicion(item.IdPosicion,1);
                        }
                        // The UI-thread post only writes a log line; nothing on screen changes.
                        actMain.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("TAG","Enviando datos de ubicación.");
                            }
                        });
                    }catch (Exception ec1){}
                }
            };
            tr.start();
        } catch (Exception ec1) {
            ec1.printStackTrace();
            Log.d("addPosition",ec1.getMessage());
        }
    }
}

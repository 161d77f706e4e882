package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.StubServer;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Catalogo;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Frecuencia;
import ec.ideas.lacteosapp.models.Ganadero;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.models.Ruta;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.VisitaCliente;
import ec.ideas.lacteosapp.webservice;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sync jobs of actMain against the stand-in server: each menu action runs on a worker thread
 * and posts back to the paused main looper, so every test waits on what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private static final String DESCARGA = "Proceso de descarga de información finalizado.";
    private static final String CARGA = "Proceso de carga de información finalizado.";
    private static final String FALLA_CARGA = "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.";
    private static final String FALLA_DESCARGA = "Error al procesar la información, o no existe conexión con el servidor.";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // A static field, emptied so a value set in one test does not reach the next.
        SQLite.linkdescarga = "";
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void awaitToast(String text) throws InterruptedException {
        TestApp.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing matters when the same text is awaited twice, as the route toast is in the first
        // test.
        ShadowToast.reset();
    }

    /** The stand-in server's user of that name logged in, and the main screen it opens. */
    private static actMain login(String usuario) throws Exception {
        // Logs in through the PIN screen; the main screen then starts its first-run jobs.
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).setup().get(), usuario);
        return Robolectric.buildActivity(actMain.class).setup().get();
    }

    private static actMain menu(actMain main, int id) {
        shadowOf(main).clickMenuItem(id);
        return main;
    }

    /** Runs the menu action against a server that answers every call with that text, and waits for the toast. */
    private static void contestado(actMain main, int id, String respuesta, String aviso) throws Exception {
        // Closing the resource when the try ends makes the server answer normally again, also when
        // the wait fails.
        try (AutoCloseable falla = TestApp.answering(respuesta)) {
            menu(main, id);
            awaitToast(aviso);
        }
    }

    /**
     * Unlike the client in Pantallas, this one is returned unsaved and marked Actualizado = 1,
     * which the tests treat as waiting for upload; after a good sync they expect 0.
     */
    private static Cliente cliente(String nip, String razonSocial) {
        Cliente cliente = new Cliente(SQLite.usuario);
        cliente.TipoDocumento = "05";
        cliente.Nip = nip;
        cliente.RazonSocial = razonSocial;
        cliente.NombreComercial = "TIENDA " + razonSocial;
        cliente.Direccion = "AV. MALDONADO";
        cliente.Actualizado = 1;
        return cliente;
    }

    /** The id under which the stand-in's next client download lists that nip, or 0. */
    private static int idEnServidor(String nip) throws Exception {
        JSONArray clientes = new JSONArray(new webservice().sendURL("wsclientes", SQLite.usuario.MapLogin()));
        for (int i = 0; i < clientes.length(); i++) {
            if (clientes.getJSONObject(i).getString("nip").equals(nip)) return clientes.getJSONObject(i).getInt("idpersona");
        }
        return 0;
    }

    /**
     * Reads the first column of the first row as an int, so the query must return a row; the
     * cursor is closed before returning.
     */
    private static int entero(String sql) {
        Cursor cursor = SQLite.sqlDB.getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int valor = cursor.getInt(0);
        cursor.close();
        return valor;
    }

    @Test
    public void routesDownloadOnFirstStartAndFromMenu() throws Exception {
        actMain main = login("acopio");
        // The first start for acopio downloads its routes without a menu click.
        awaitToast("Información de 2 ruta(s) descargada(s) con éxito.");
        assertEquals(2, main.rutas.getRutaAdapter().getCount());
        // Route 1 comes with three personas.
        assertEquals(3, Ruta.get(1).getPersonas().size());
        assertTrue(SQLite.initialData);

        // With the stored routes removed, the menu download must bring both back.
        Ruta.clear(SQLite.usuario);
        SQLite.usuario.getRutas();
        menu(main, R.id.mnuRutas);
        awaitToast("Información de 2 ruta(s) descargada(s) con éxito.");
        assertEquals(2, main.rutas.getRutaAdapter().getCount());

        // an answer that is not a list keeps the stored routes
        contestado(main, R.id.mnuRutas, "ERROR", FALLA_DESCARGA);
        // The failed download does not clear the routes already stored.
        assertEquals(2, SQLite.usuario.getRutas().size());
    }

    @Test
    public void closedCollectionUploadsOnlyWhenServerAnswersOk() throws Exception {
        actMain main = login("acopio");
        awaitToast("Información de 2 ruta(s) descargada(s) con éxito.");
        // A frequency of route 1 with its first ganadero filled in, then closed; such a frequency
        // is listed under state 1.
        Frecuencia frecuencia = Ruta.get(1).createFrecuencia();
        Ganadero ganadero = frecuencia.getGanaderos().get(0);
        ganadero.Litros = 120.0;
        ganadero.Estado = 1;
        ganadero.FechaCaptacion = "2025-01-15 06:10";
        ganadero.Save();
        frecuencia.Estado = 1;
        frecuencia.Guardar();

        String servidor = webservice.servidor;
        // Port 1 on the loopback address refuses the connection, so the upload fails; the saved
        // address is restored below.
        webservice.servidor = "http://127.0.0.1:1/";
        menu(main, R.id.mnuLoadCaptacion);
        awaitToast("Error al procesar la información. Por favor vuelva a intentarlo.");
        // The failed upload leaves the frequency under state 1.
        assertEquals(1, SQLite.usuario.getFrecuencias(1).size());

        webservice.servidor = servidor;
        menu(main, R.id.mnuLoadCaptacion);
        awaitToast("Frecuencias de captación subidas sin contratiempos.");
        assertTrue(SQLite.usuario.getFrecuencias(1).isEmpty());
        // A good upload moves the same frequency to state 2.
        assertEquals(frecuencia.Codigo, SQLite.usuario.getFrecuencias(2).get(0).Codigo);
        HashMap<String, String> finaliza = SQLite.usuario.MapLogin();
        finaliza.put("frecuencia", frecuencia.Codigo);
        assertEquals("OK", new webservice().sendURL("wsfinalizacargacaptacion", finaliza));
    }

    @Test
    public void clientMadeOnDeviceComesBackWithServerId() throws Exception {
        actMain main = login("ventas");
        // Made on the device with no server id and saved as pending.
        cliente("1713175071", "ANDRADE VERA ELENA").Save();
        menu(main, R.id.mnuLoadClientes);
        awaitToast(DESCARGA);
        Cliente subido = Cliente.get("1713175071");
        assertTrue(subido.CodigoSistema > 305);
        assertEquals(0, subido.Actualizado);
        // Uploading and then downloading again leaves a single row for that nip.
        assertEquals(1, entero("SELECT count(*) FROM cliente WHERE nip = '1713175071'"));
        // consumidor final, the two clients of ventas on the server and the new one
        assertEquals(4, main.clientes.getAdapter().getCount());

        // offline, the stored clients stay and one edited on the device stays pending
        Cliente editado = Cliente.get("1712345675");
        // The edit is marked pending by setting Actualizado to 1.
        editado.Fono1 = "022555555";
        editado.Actualizado = 1;
        editado.Save();
        String servidor = webservice.servidor;
        webservice.servidor = "http://127.0.0.1:1/";
        menu(main, R.id.mnuLoadClientes);
        awaitToast(FALLA_DESCARGA);
        // The failed download removes none of the three clients that have a server id.
        assertEquals(3, entero("SELECT count(*) FROM cliente WHERE codigosistema <> 0"));
        // The offline edit is still pending.
        assertEquals(1, Cliente.get("1712345675").Actualizado);
        webservice.servidor = servidor;
        menu(main, R.id.mnuLoadClientes);
        awaitToast(DESCARGA);
        // Back online, the edit is kept and no longer pending.
        assertEquals("022555555", Cliente.get("1712345675").Fono1);
        assertEquals(0, Cliente.get("1712345675").Actualizado);
    }

    @Test
    public void asesorUploadsPositionsOnStartAndSyncsProspects() throws Exception {
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).setup().get(), "asesor");
        // A stored position waiting to be sent, and a prospect saved with its own save method.
        SQLite.usuario.addPosicion(-0.3312, -78.4478);
        Cliente prospecto = cliente("1710034065", "ROSERO PAZ ANA");
        prospecto.Apellido = "ROSERO PAZ";
        prospecto.Nombre = "ANA";
        prospecto.Referencia = "JUNTO A LA IGLESIA";
        prospecto.TipoCliente = "P";
        prospecto.ProximoContacto = "2025-02-01";
        prospecto.SaveProspecto();

        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        // actMain sends the stored positions on start; the test waits for the log line under tag
        // TAG that marks the send.
        TestApp.until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("Enviando datos de ubicación.")));
        assertEquals(1, entero("SELECT estado FROM posicion"));
        // The position now has estado 1, and getUbicaciones(0) returns null after the send.
        assertNull(SQLite.usuario.getUbicaciones(0));

        menu(main, R.id.mnuLoadClientes);
        awaitToast(DESCARGA);
        // The prospect comes back with a server id and keeps its reference and its type P.
        Cliente vuelto = Cliente.get("1710034065");
        assertTrue(vuelto.CodigoSistema > 305);
        assertEquals("JUNTO A LA IGLESIA", vuelto.Referencia);
        assertEquals("P", vuelto.TipoCliente);
        assertEquals(3, main.clientes.getAdapter().getCount());
    }

    @Test
    public void catalogsAndProductsDownload() throws Exception {
        actMain main = login("ventas");
        // One mnuDDatos run fills both the catalogs and the products checked below.
        menu(main, R.id.mnuDDatos);
        awaitToast(DESCARGA);
        assertEquals("KILOGRAMO", Catalogo.get(4).Nombre);
        assertEquals(5, Producto.getAll().size());
        Producto yogurt = Producto.get(3);
        assertEquals("LITRO", yogurt.UnidadBase.Nombre);
        assertEquals(12.0, yogurt.PorcentajeIva, 0);
        assertEquals(2.00, yogurt.PVP3, 0);
    }

    @Test
    public void orderUploadsWithItsNewClient() throws Exception {
        actMain main = login("emprende");
        // TestApp.producto stores a product the order can point at.
        Producto producto = TestApp.producto(1, "LECHE ENTERA FUNDA 1 L", "LECHE 1L", 0.95, 0);
        Cliente cliente = cliente("0604150268", "CAIZA LEMA JORGE");
        cliente.Save();
        Tarea pedido = new Tarea(cliente);
        Tarea.DetalleTarea linea = pedido.NuevoItem();
        linea.Producto = producto;
        linea.Catalogo = producto.UnidadBase;
        // Ten units at the first price tier, 0.95 each.
        linea.Cantidad = 10;
        linea.FactorConversion = 1;
        linea.PrecioUnitario = producto.PVP1;
        pedido.Fecha = "20/01/2025";
        pedido.getTotal();
        assertTrue(pedido.Save());

        // an answer without the ids is an error, and the order stays pending
        contestado(main, R.id.mnuLoadPedidos, "{}", FALLA_CARGA);
        // The order is still listed as pending after the bad answer.
        assertEquals(1, SQLite.usuario.getPedidosPendientes().size());

        menu(main, R.id.mnuLoadPedidos);
        awaitToast(CARGA);
        assertTrue(SQLite.usuario.getPedidosPendientes().isEmpty());
        // The uploaded order is stored with estado 1 and the server's pedidoid.
        assertTrue(entero("SELECT pedidoid FROM tarea WHERE estado = 1") > 0);
        int idCliente = Cliente.get("0604150268").CodigoSistema;
        assertTrue(idCliente > 305);
        assertEquals(idCliente, idEnServidor("0604150268"));
    }

    @Test
    public void invoicesUploadInOneChainedTransaction() throws Exception {
        actMain main = login("ventas");
        Producto producto = TestApp.producto(1, "LECHE ENTERA FUNDA 1 L", "LECHE 1L", 0.95, 0);
        Cliente cliente = cliente("1712345675001", "VITERI CASTRO PABLO");
        cliente.Save();
        // Local ids of the two invoices, kept to read them back after the upload.
        int[] ids = new int[2];
        for (int i = 0; i < 2; i++) {
            Comprobante factura = new Comprobante(cliente);
            Comprobante.DetalleComprobante linea = factura.NuevoItem();
            linea.Producto = producto;
            linea.Catalogo = producto.UnidadBase;
            // Quantities 2 and 3, so the two invoices differ.
            linea.Cantidad = 2 + i;
            linea.PrecioUnitario = producto.PVP1;
            factura.getTotal();
            assertEquals("", factura.Validate());
            // Gives the two invoices distinct times, 10:00 and 10:01.
            factura.Fecha = "2025-01-20 10:0" + i;
            assertTrue(factura.Save());
            ids[i] = factura.IdComprobante;
        }

        // an answer that is not JSON is an error, and the invoices stay pending
        contestado(main, R.id.mnuLoadPedidos, "ERROR", FALLA_CARGA);
        assertEquals(2, SQLite.usuario.getComprobantesPendientes().size());

        menu(main, R.id.mnuLoadPedidos);
        awaitToast(CARGA);
        assertTrue(SQLite.usuario.getComprobantesPendientes().isEmpty());
        Comprobante primera = Comprobante.get(ids[0]), segunda = Comprobante.get(ids[1]);
        assertTrue(primera.Estado > 0);
        // Both invoices share one Estado value but get separate server codes, as a single chained
        // upload.
        assertEquals(primera.Estado, segunda.Estado);
        assertTrue(primera.CodigoSistema > 0);
        assertNotEquals(primera.CodigoSistema, segunda.CodigoSistema);
        int idCliente = Cliente.get("1712345675001").CodigoSistema;
        assertTrue(idCliente > 305);
        assertEquals(idCliente, idEnServidor("1712345675001"));
    }

    @Test
    public void visitsUploadAndLeaveThePendingList() throws Exception {
        actMain main = login("tecnico");
        VisitaCliente visita = new VisitaCliente();
        visita.Nip = "1709876543";
        visita.RazonSocial = "TOAPANTA CHILUISA LUIS";
        visita.Observacion = "REVISION DE PASTOS";
        visita.NumeroVacas = 14;
        // A visit saved on the device for the tecnico user.
        assertTrue(visita.Guardar());

        menu(main, R.id.mnuSubirVisitas);
        awaitToast(CARGA);
        // After the upload VisitaCliente.getAll no longer returns the visit, while get(1) still
        // finds it with Estado 1.
        assertTrue(VisitaCliente.getAll().isEmpty());
        assertEquals(1, VisitaCliente.get(1).Estado);
    }

    @Test
    public void otherVersionShowsUpdateLabelThatOpensAndCopiesTheLink() throws Exception {
        actMain main = login("chofer");
        View label = main.findViewById(R.id.lblUpdate);
        // The version check for chofer makes the update label show; the wait polls its visibility.
        TestApp.until(() -> label.getVisibility() == View.VISIBLE);
        String link = "https://example.com/lacteosapp/lacteosapp-1.1.0.apk";

        label.performClick();
        // A click opens the download link in a view intent.
        Intent abre = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abre.getAction());
        assertEquals(link, abre.getDataString());

        // A long click is consumed and copies the same link to the clipboard.
        assertTrue(label.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

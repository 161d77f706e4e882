package ec.ideas.lacteosapp.models;

/**
 * Identification type of a client: the code stored as Cliente.TipoDocumento and the name that the
 * spinners show through toString.
 */
public class TipoIdentificacion {
    private String Codigo;
    private String Nombre;

    public TipoIdentificacion(String codigo, String nombre) {
        Codigo = codigo;
        Nombre = nombre;
    }

    public String getCodigo() {
        return Codigo;
    }

    @Override
    public String toString() {
        return Nombre;
    }
}

/*
 * Validates identity numbers: a number of up to 10 characters is checked as a cédula, and a longer
 * one is tried as each of three 13-digit RUC kinds. Every validator runs the same short-circuit
 * chain: digits only and an exact length, then a province code from the first two digits, then a
 * third-digit rule for its kind, then (for RUCs) an establishment code of at least 1, and finally
 * a check digit from algoritmoModulo10 or algoritmoModulo11. Any exception inside a validator
 * yields false.
 */
package ec.ideas.lacteosapp.utils;

import android.text.TextUtils;

import ec.ideas.lacteosapp.SQLite;

public class Identificacion {


    /**
     * Length alone picks the path. Lengths 11 and 12 go to the RUC checks and fail their
     * 13-character test. Anything up to 10 goes to validarCedula, which needs exactly 10. The RUC
     * kinds need third digits 0-5, 9 and 6, so at most one of them can pass. A null number throws
     * here, because length() is called outside any try.
     */
    public boolean Validar(String numero){
        boolean resultado = false;

        if(numero.length() > 10){
            resultado = validarRucPersonaNatural(numero) || validarRucSociedadPrivada(numero) || validarRucSociedadPublica(numero);
        }
        else{
            resultado = validarCedula(numero);
        }

        return resultado;
    }

    public boolean validarCedula(String numero){
        boolean resultado = false;

        try{
            // validarInicial must come first, because the && stops before any substring call can
            // run on a too-short string. Example: for 1712345675, province 17 and third digit 1
            // pass, and algoritmoModulo10("171234567") gives 5, which matches the last digit.
            if(validarInicial(numero,10)
            && validarCodigoProvincia(SQLite.IntVal(numero.substring(0,2)))
            && validarTercerDigito(SQLite.IntVal(numero.substring(2,3)),"cedula")
            && algoritmoModulo10(numero.substring(0,9)) == SQLite.IntVal(numero.substring(9,10))
            ){
                resultado = true;
            }
        }
        catch (Exception ex){
            resultado = false;
        }

        return resultado;
    }

    public boolean validarRucPersonaNatural(String numero){
        boolean resultado = false;

        try{
            // Runs the cédula checks on the first ten digits, plus digits 11-13 as an
            // establishment code that must not be 000.
            if(validarInicial(numero, 13)
            && validarCodigoProvincia(SQLite.IntVal(numero.substring(0,2)))
            && validarTercerDigito(SQLite.IntVal(numero.substring(2,3)),"ruc_natural")
            && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(10,13)))
            && algoritmoModulo10(numero.substring(0,9)) == SQLite.IntVal(numero.substring(9,10))
            ){
                resultado=true;
            }
        } catch (Exception e){
            resultado = false;
        }

        return resultado;
    }

    public boolean validarRucSociedadPrivada(String numero){
        boolean resultado = false;
        try{
            if(validarInicial(numero, 13)
            && validarCodigoProvincia(SQLite.IntVal(numero.substring(0,2)))
            && validarTercerDigito(SQLite.IntVal(numero.substring(2,3)),"ruc_privada")
            && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(10,13)))
            && algoritmoModulo11(numero.substring(0,9),SQLite.IntVal(numero.substring(9,10)),"ruc_privada")
            ){
                resultado=true;
            }
        } catch (Exception e){
            resultado = false;
        }

        return resultado;
    }

    public boolean validarRucSociedadPublica(String numero){
        boolean resultado = false;
        try {
            if (validarInicial(numero, 13)
                    && validarCodigoProvincia(SQLite.IntVal(numero.substring(0, 2)))
                    && validarTercerDigito(SQLite.IntVal(numero.substring(2, 3)), "ruc_publica")
                    && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(9, 13)))
                    && algoritmoModulo11(numero.substring(0, 8), SQLite.IntVal(numero.substring(8, 9)), "ruc_publica")
            ){
                    resultado = true;
                }
            } catch(Exception e){
                resultado=false;
            }
        return resultado;
    }

    private boolean validarInicial(String numero, int caracteres){
        // True only for a non-empty, all-digit string of exactly caracteres characters. A null
        // string throws here, and the calling validator's catch turns that into false.
        return !(numero.isEmpty() || !TextUtils.isDigitsOnly(numero) || numero.length() != caracteres);
    }


    private boolean validarCodigoProvincia(int numero){
        boolean resultado = true;
        // Accepts codes 0 through 24 inclusive.
        if(numero < 0 || numero > 24 ){
            resultado = false;
        }

        return resultado;
    }

    private boolean validarTercerDigito(int numero, String tipo){
        boolean resultado=true;
        switch (tipo){
            case "cedula":
            case "ruc_natural":
                if(numero < 0 || numero > 5){
                    resultado = false;
                }
                break;
            case "ruc_privada":
                if(numero != 9){
                    resultado = false;
                }
                break;
            case "ruc_publica":
                if(numero != 6){
                    resultado = false;
                }
                break;
            default:
                // An unknown tipo string rejects the number.
                resultado = false;
        }

        return resultado;
    }

    private boolean validarCodigoEstablecimiento(int numero){
        boolean resultado = true;
        // Rejects an all-zero establishment code such as 000; any larger value passes.
        if(numero < 1){
            resultado = false;
        }

        return resultado;
    }

    /**
     * Uses weights 2,1,2,1,... from the left, and a weighted digit above 9 drops by 9 (7*2 = 14
     * becomes 5). Returns 10 minus the last digit of the sum, or 0 when that digit is 0, so the
     * result is always 0-9.
     */
    private int algoritmoModulo10(String numero) {
        int sumaModulo = 0;
        int base = 2;

        for(char digito : numero.toCharArray()){
            int valorPosicion = (digito - '0') * base;
            if (valorPosicion > 9){
                valorPosicion -= 9;
            }
            sumaModulo += valorPosicion;

            if (base == 2){
                base = 1;
            } else {
                base = 2;
            }
        }

        int residuo = sumaModulo % 10;

        int resultado;

        if (residuo == 0){
            resultado = 0;
        } else {
            resultado = 10 - residuo;
        }

        return resultado;
    }

    private boolean algoritmoModulo11(String digitosIniciales, int digitoVerificador, String tipo) {
        boolean resultado = true;
        int[] arrayCoeficientes;

        switch (tipo) {
            case "ruc_privada":
                arrayCoeficientes = new int[]{4, 3, 2, 7, 6, 5, 4, 3, 2};
                break;
            case "ruc_publica":
                arrayCoeficientes = new int[]{3, 2, 7, 6, 5, 4, 3, 2};
                break;
            default:
                return false;
        }

        int total = 0;
        int valorPosicion;
        int pos = 0;

        for(char digito : digitosIniciales.toCharArray()){
            // pos indexes the coefficient array, so digitosIniciales must be no longer than the
            // array (9 for private, 8 for public). A longer string throws an index exception,
            // which the caller catches as false.
            valorPosicion = arrayCoeficientes[pos] * (digito - '0');
            total += valorPosicion;
            pos++;
        }

        int residuo = total % 11;
        int digitoCalculado;

        if(residuo == 0){
            digitoCalculado = 0;
        }
        else{
            // A residue of 1 gives 10, which no single digit equals, so such numbers are always
            // rejected.
            digitoCalculado = 11 - residuo;
        }

        if(digitoCalculado != digitoVerificador){
            resultado = false;
        }

        return resultado;
    }



}

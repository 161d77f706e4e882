package ec.ideas.lacteosapp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentificacionTest {
    @Test
    public void cedulaAndRucPassOnlyWithTheirCheckDigit() {
        Identificacion identificacion = new Identificacion();
        assertTrue(identificacion.Validar("1710034065"));     // cédula, modulo 10
        assertTrue(identificacion.Validar("1710034065001"));  // natural person's RUC
        assertTrue(identificacion.Validar("1790011674001"));  // private company, modulo 11 at the 10th digit
        assertTrue(identificacion.Validar("1760001550001"));  // public body, modulo 11 at the 9th digit
        assertFalse(identificacion.Validar("1710034066"));
        assertFalse(identificacion.Validar("1790011675001"));
        assertFalse(identificacion.Validar("1760001560001"));
        assertFalse(identificacion.Validar("2510034065"));    // province 25
        assertFalse(identificacion.Validar("1710034065000")); // establishment 000
    }
}

package co.com.lordalin.atiempo.util;

import java.io.File;
import java.util.Collections;

import junit.framework.AssertionFailedError;

/**
 * Pruebas de las verificaciones de la clase base de los casos de prueba.
 */
public class DefaultTestCaseTest extends DefaultTestCase {

    /**
     * Primera linea del archivo esperado.
     */
    private static final String HEADER =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Segunda linea del archivo esperado.
     */
    private static final String BODY = "<appointment><customer>Ana</customer>"
        + "<duration>30</duration></appointment>";

    /**
     * Verificacion que debe fallar.
     */
    private interface Check {
        /**
         * Ejecuta la verificacion.
         * @throws Exception Error en la verificacion.
         */
        void run() throws Exception;
    }

    /**
     * Verifica que una verificacion falle con AssertionFailedError.
     * @param check Verificacion.
     */
    private void assertFails(Check check) throws Exception {
        // Only AssertionFailedError counts as the expected failure; any other exception propagates
        // and errors the test.
        boolean failed = false;
        try {
            check.run();
        } catch (AssertionFailedError ex) {
            failed = true;
        }
        // Also fails when the check completes without failing.
        assertTrue(failed);
    }

    /**
     * Un XML que no cumple el esquema no pasa la validacion.
     */
    public void testValidationSupportInvalid() throws Exception {
        // A duration of -5 is expected to break appointment.xsd, so validation must fail.
        assertFails(() -> validationSupport("appointment.xsd", "appointment",
                HEADER + "<appointment><customer>Ana</customer>"
                + "<duration>-5</duration></appointment>"));
    }

    /**
     * La comparacion ignora las lineas con las cadenas dadas y falla cuando
     * una linea difiere o un lado tiene mas lineas.
     */
    public void testCompareWithFile() throws Exception {
        final File target =
            new File(getClass().getResource("appointment.xml").toURI());
        final String otherHeader =
            "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + BODY;

        // The two sides differ only in the encoding of the header line, so ignoring lines that
        // contain "encoding" must make them equal.
        compareWithFile(otherHeader, target,
                Collections.singleton("encoding"));
        // Without the ignore set, the different header line must fail.
        assertFails(() -> compareWithFile(otherHeader, target));
        // An extra line on the actual side must fail.
        assertFails(() -> compareWithFile(HEADER + "\n" + BODY + "\n<fin/>",
                target));
        // Fewer lines on the actual side must also fail.
        assertFails(() -> compareWithFile(HEADER, target));
    }

}

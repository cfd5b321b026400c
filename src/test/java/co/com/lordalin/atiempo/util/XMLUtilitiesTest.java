package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.XMLException;
import co.com.lordalin.atiempo.example.Appointment;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Pruebas de la conversion XML<->Java con el mapping de Castor.
 */
public class XMLUtilitiesTest extends DefaultTestCase {

    /**
     * Mapping de Castor de la cita de ejemplo.
     */
    private static final String MAPPING =
        "/co/com/lordalin/atiempo/example/mapping.xml";

    /**
     * El objeto se convierte en el XML esperado, valido segun el esquema.
     */
    public void testMarshal() throws Exception {
        Appointment appointment = new Appointment();
        appointment.setCustomer("Ana");
        appointment.setDuration(30);

        // Line by line, the output must match appointment.xml, including its declaration line,
        // since no lines are ignored.
        String xml = XMLUtilities.marshal(MAPPING, appointment);

        compareWithFile(xml,
                new File(getClass().getResource("appointment.xml").toURI()));
        // The same output must also pass appointment.xsd, with "appointment" as the root element.
        validationSupport("appointment.xsd", "appointment", xml);
    }

    /**
     * El XML, desde una cadena y desde un stream, se convierte en la cita.
     */
    public void testUnmarshal() throws Exception {
        // Input without an XML declaration must still be read.
        Appointment fromString = (Appointment) XMLUtilities.unmarshal(MAPPING,
                "<appointment><customer>Luis</customer>"
                + "<duration>45</duration></appointment>");
        assertEquals("Luis", fromString.getCustomer());
        assertEquals(45, fromString.getDuration());

        // Reads the same file that the marshal test compares against, so both directions must
        // agree on Ana and 30.
        Appointment fromStream = (Appointment) XMLUtilities.unmarshal(MAPPING,
                getClass().getResourceAsStream("appointment.xml"));
        assertEquals("Ana", fromStream.getCustomer());
        assertEquals(30, fromStream.getDuration());
    }

    /**
     * Un XML mal formado da una XMLException con el mensaje del bundle.
     */
    public void testUnmarshalMalformed() throws Exception {
        // customer is never closed, so the text is not well-formed XML.
        String xml = "<appointment><customer>Ana</appointment>";
        try {
            XMLUtilities.unmarshal(MAPPING, xml);
            fail();
        } catch (XMLException ex) {
            assertEquals(MessageFormat.format(ResourceBundle.getBundle(
                    "co/com/lordalin/atiempo/error_messages").getString(
                    "exception_unmarshalling_message"), xml), ex.getMessage());
            // The cause holds the underlying parser error.
            assertNotNull(ex.getCause());
        }
    }

}

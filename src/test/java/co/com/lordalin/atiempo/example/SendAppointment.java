package co.com.lordalin.atiempo.example;

import co.com.lordalin.atiempo.util.QueueUtilities;
import co.com.lordalin.atiempo.util.XMLUtilities;

import javax.jms.TextMessage;

/**
 * Ejemplo de uso de la libreria: convierte una cita en XML, la envia a la
 * cola de solicitudes, la recibe y la convierte de nuevo en objeto.
 * Argumentos: cliente y duracion en minutos.
 */
public class SendAppointment {

    /**
     * Mapping de Castor de la cita.
     */
    private static final String MAPPING =
        "/co/com/lordalin/atiempo/example/mapping.xml";

    /**
     * Ejecuta el ejemplo.
     * @param args Cliente y duracion de la cita en minutos.
     * @throws Exception Cualquier error del ejemplo.
     */
    public static void main(String[] args) throws Exception {
        // Called before the try, so the finally block only stops a broker that was started.
        ApplicationServer.start();
        try {
            Appointment appointment = new Appointment();
            // A missing argument or a non-numeric duration throws here, and the finally block
            // still stops the broker.
            appointment.setCustomer(args[0]);
            appointment.setDuration(Integer.parseInt(args[1]));

            QueueUtilities.sendMessage(ApplicationServer.FACTORY,
                    ApplicationServer.QUEUE,
                    XMLUtilities.marshal(MAPPING, appointment));
            // The cast assumes sendMessage sends a TextMessage. This reads back the message just
            // sent to the same queue.
            TextMessage message = (TextMessage) QueueUtilities.receiveMessage(
                    ApplicationServer.FACTORY, ApplicationServer.QUEUE);
            Appointment received = (Appointment) XMLUtilities.unmarshal(
                    MAPPING, message.getText());

            System.out.println("customer: " + received.getCustomer());
            System.out.println("duration: " + received.getDuration());
        } finally {
            ApplicationServer.stop();
        }
    }
}

package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.ATiempoException;
import co.com.lordalin.atiempo.ServiceLocatorException;
import co.com.lordalin.atiempo.example.ApplicationServer;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerRegistry;

/**
 * Pruebas del envio y la recepcion de mensajes JMS sobre el broker embebido.
 */
public class QueueUtilitiesTest extends DefaultTestCase {

    /**
     * Nombre JNDI de la fabrica de conexiones.
     */
    private static final String FACTORY = ApplicationServer.FACTORY;

    /**
     * Nombre JNDI de la cola.
     */
    private static final String QUEUE = ApplicationServer.QUEUE;

    /**
     * Inicia el servidor de aplicaciones.
     */
    protected void setUp() throws Exception {
        // start only starts the broker once, so the broker and its queue stay up across tests.
        ApplicationServer.start();
    }

    /**
     * Los mensajes enviados se reciben en orden, con sus textos.
     */
    public void testSendAndReceive() throws Exception {
        // Both messages go to one queue, and the asserts below expect them back in sending order.
        QueueUtilities.sendMessage(FACTORY, QUEUE, "primero");
        QueueUtilities.sendMessage(FACTORY, QUEUE, "segundo");

        assertEquals("primero", ((TextMessage) QueueUtilities.receiveMessage(
                FACTORY, QUEUE)).getText());
        // A null context must fall back to the default initial context, where FACTORY and QUEUE
        // are bound.
        assertEquals("segundo", ((TextMessage) QueueUtilities.receiveMessage(
                null, FACTORY, QUEUE)).getText());
    }

    /**
     * Las formas que reciben un contexto buscan los recursos en ese contexto;
     * el modo de entrega y las propiedades llegan con el mensaje.
     */
    public void testSendWithContext() throws Exception {
        Hashtable env = new Hashtable();
        // Gives this context its own simple-jndi names, so the lookups below only succeed if the
        // methods use the given context.
        env.put("org.osjava.sj.jndi.shared", "false");
        Context given = new InitialContext(env);
        // The new names point to the same ActiveMQ queue "Requests", which is why later messages
        // can be read through FACTORY and QUEUE.
        ApplicationServer.bind(given, "jms/OtraFabrica", "jms/OtraCola");
        Properties prop = new Properties();
        prop.put("origen", "agenda");
        prop.put("intentos", Integer.valueOf(3));

        QueueUtilities.sendMessage(given, "jms/OtraFabrica", "jms/OtraCola",
                "uno");
        TextMessage one = (TextMessage) QueueUtilities.receiveMessage(given,
                "jms/OtraFabrica", "jms/OtraCola");
        assertEquals("uno", one.getText());
        // Without an explicit mode, messages are expected to be sent PERSISTENT, even though the
        // broker keeps nothing on disk.
        assertEquals(DeliveryMode.PERSISTENT, one.getJMSDeliveryMode());

        QueueUtilities.sendMessage(given, "jms/OtraFabrica", "jms/OtraCola",
                "dos", DeliveryMode.NON_PERSISTENT);
        // Read through the default names, since both bindings reach the same queue.
        assertEquals(DeliveryMode.NON_PERSISTENT, QueueUtilities.receiveMessage(
                FACTORY, QUEUE).getJMSDeliveryMode());

        QueueUtilities.sendMessage(given, "jms/OtraFabrica", "jms/OtraCola",
                "tres", prop);
        Message three = QueueUtilities.receiveMessage(FACTORY, QUEUE);
        // Properties keep their types: the Integer 3 must come back as an Integer, not as text.
        assertEquals("agenda", three.getObjectProperty("origen"));
        assertEquals(Integer.valueOf(3), three.getObjectProperty("intentos"));
    }

    /**
     * La respuesta lleva el ID de correlacion de la solicitud.
     */
    public void testSendResponseMessage() throws Exception {
        // The response goes to the same queue the test reads from; there is no separate requester.
        QueueUtilities.sendResponseMessage(FACTORY, QUEUE, "ID:solicitud-1",
                "respuesta");

        Message response = QueueUtilities.receiveMessage(FACTORY, QUEUE);
        assertEquals("ID:solicitud-1", response.getJMSCorrelationID());
        assertEquals("respuesta", ((TextMessage) response).getText());
    }

    /**
     * Una fabrica o una cola que no estan en el JNDI dan una ATiempoException
     * con el mensaje del bundle y la ServiceLocatorException como causa; la
     * conexion abierta antes del error se cierra.
     */
    public void testNotBound() throws Exception {
        // Expected texts are built from the same bundle, so rewording a message does not break the
        // test.
        ResourceBundle messages =
            ResourceBundle.getBundle("co/com/lordalin/atiempo/error_messages");
        try {
            QueueUtilities.sendMessage("jms/NoExiste", QUEUE, "hola");
            fail();
        } catch (ATiempoException ex) {
            assertEquals(MessageFormat.format(messages.getString(
                    "exception_sending_message"), "jms/NoExiste", QUEUE,
                    "hola"), ex.getMessage());
            assertTrue(ex.getCause() instanceof ServiceLocatorException);
            // > 0 means the missing name appears in the cause's message, though not at its start.
            assertTrue(ex.getCause().getMessage().indexOf("jms/NoExiste") > 0);
        }
        try {
            QueueUtilities.receiveMessage(FACTORY, "jms/NoExiste");
            fail();
        } catch (ATiempoException ex) {
            assertEquals(MessageFormat.format(messages.getString(
                    "exception_receiving_message"), FACTORY, "jms/NoExiste"),
                    ex.getMessage());
            assertTrue(ex.getCause() instanceof ServiceLocatorException);
            assertTrue(ex.getCause().getMessage().indexOf("jms/NoExiste") > 0);
        }
        try {
            QueueUtilities.sendMessage(FACTORY, "jms/NoExiste", "hola");
            fail();
        } catch (ATiempoException ex) {
            assertTrue(ex.getCause() instanceof ServiceLocatorException);
        }
        // No client may remain on the broker "localhost": the connection opened before the failed
        // queue lookup, and all earlier connections, must be closed.
        assertEquals(0, BrokerRegistry.getInstance().lookup("localhost")
                .getBroker().getClients().length);
    }

}

package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.example.ApplicationServer;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Prueba de la base de los MDBs. La prueba hace las veces del contenedor:
 * entrega el contexto al bean y le pasa los mensajes de la cola.
 */
public class MessageDrivenBeanAdapterTest extends DefaultTestCase {

    /**
     * MDB de prueba que guarda los mensajes que recibe.
     */
    private static class ReceiverBean extends MessageDrivenBeanAdapter {

        /**
         * Mensajes recibidos.
         */
        private final BlockingQueue received = new LinkedBlockingQueue();

        /**
         * Guarda el mensaje recibido.
         * @param message Mensaje recibido.
         */
        public void onMessage(Message message) {
            // A blocking queue lets the test thread wait for messages delivered on the JMS
            // session's thread.
            received.add(message);
        }
    }

    /**
     * El bean conserva su contexto y recibe en onMessage el mensaje enviado a
     * la cola.
     */
    public void testOnMessage() throws Exception {
        ApplicationServer.start();
        // Every method of the proxy returns null; only its identity is checked, at the end.
        MessageDrivenContext context = (MessageDrivenContext)
            Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {MessageDrivenContext.class},
                    (p, m, a) -> null);
        ReceiverBean bean = new ReceiverBean();
        // Same order as a container: context first, then ejbCreate, both before any message
        // arrives.
        bean.setMessageDrivenContext(context);
        bean.ejbCreate();
        QueueConnection connection = ServiceLocator.getQueueConnectionFactory(
                ApplicationServer.FACTORY).createQueueConnection();
        try {
            QueueSession session =
                connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createReceiver(ServiceLocator.getQueue(
                    ApplicationServer.QUEUE)).setMessageListener(bean);
            // No message reaches the listener until the connection is started.
            connection.start();

            QueueUtilities.sendMessage(ApplicationServer.FACTORY,
                    ApplicationServer.QUEUE, "para el bean");

            // Waits at most 30 seconds; on timeout poll returns null and assertNotNull fails, so
            // the test does not hang.
            TextMessage message =
                (TextMessage) bean.received.poll(30, TimeUnit.SECONDS);
            assertNotNull(message);
            assertEquals("para el bean", message.getText());
            assertSame(context, bean.context);
        } finally {
            // Closing the connection stops the listener. The broker stays up for other tests.
            connection.close();
        }
    }

}

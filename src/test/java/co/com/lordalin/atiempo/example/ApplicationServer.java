package co.com.lordalin.atiempo.example;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * Hace las veces del servidor de aplicaciones, que no forma parte de la
 * libreria: inicia el broker JMS de ActiveMQ embebido y registra en el JNDI
 * (simple-jndi, ver <code>jndi.properties</code>) la fabrica de conexiones y
 * la cola.
 */
public class ApplicationServer {

    /**
     * Nombre JNDI de la fabrica de conexiones JMS.
     */
    public static final String FACTORY = "jms/QueueConnectionFactory";

    /**
     * Nombre JNDI de la cola de solicitudes.
     */
    public static final String QUEUE = "jms/Requests";

    /**
     * Broker JMS; <code>null</code> mientras no esta iniciado.
     */
    private static BrokerService broker;

    /**
     * Constructor.
     */
    private ApplicationServer() {
    }

    /**
     * Inicia el broker, si no esta iniciado, y registra los recursos JMS en
     * el contexto inicial. El broker sigue activo aunque se cierren todas sus
     * conexiones.
     * @throws Exception Error al iniciar el broker o al registrar.
     */
    public static synchronized void start() throws Exception {
        // Only the first call starts a broker and binds; later calls do nothing, so every test can
        // call start and all of them share one broker.
        if (broker == null) {
            broker = new BrokerService();
            // Messages are kept in memory only and no JMX management is registered for the broker.
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.start();
            bind(new InitialContext(), FACTORY, QUEUE);
        }
    }

    /**
     * Registra la fabrica de conexiones y la cola de solicitudes en un
     * contexto.
     * @param ctx Contexto JNDI.
     * @param factoryName Nombre de la fabrica de conexiones.
     * @param queueName Nombre de la cola.
     * @throws NamingException Error al registrar.
     */
    public static void bind(Context ctx, String factoryName, String queueName)
            throws NamingException {
        ctx.rebind(factoryName,
                new ActiveMQConnectionFactory("vm://localhost?create=false"));
        // rebind replaces any earlier binding under the same name, so binding twice does not fail.
        ctx.rebind(queueName, new ActiveMQQueue("Requests"));
    }

    /**
     * Detiene el broker.
     * @throws Exception Error al detener el broker.
     */
    public static synchronized void stop() throws Exception {
        // Throws NullPointerException if start was never called. Clearing the field lets a later
        // start create a new broker.
        broker.stop();
        broker.waitUntilStopped();
        broker = null;
    }
}

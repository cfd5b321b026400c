package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.ATiempoException;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

/**
 * Utilidades de Mensajer&iacute;a por Colas.
 */
public class QueueUtilities {
    
    /**
     * ResourceBundle que almacena la localizacion de los mensajes de error en
     * el idioma definido por defecto.
     */
    private static ResourceBundle resourceBundle = 
        ResourceBundle.getBundle("co/com/lordalin/atiempo/error_messages");
    
    /**
     * Envia un mensaje JMS a una cola de mensajes.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param text Texto del mensaje.
     * @throws ATiempoException
     */
    public static void sendMessage(String queueConnectionFactoryName,
		    String queueName, String text)
    		throws ATiempoException {
    	// A null context makes ServiceLocator use its shared InitialContext. Messages default to
    	// persistent delivery with no properties and no correlation ID.
    	internalSendMessage(null, queueConnectionFactoryName, queueName,
    			null, text, DeliveryMode.PERSISTENT, null);
    }
    
    /**
     * Envia un mensaje JMS a una cola de mensajes.
     * @param context Contexto JNDI inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param text Texto del mensaje.
     * @throws ATiempoException
     */
    public static void sendMessage(Context context,
      	    String queueConnectionFactoryName, String queueName, String text)
            throws ATiempoException {
        internalSendMessage(context, queueConnectionFactoryName, queueName,
                null, text, DeliveryMode.PERSISTENT, null);
    }
    
    /**
     * Envia un mensaje JMS a una cola de mensajes.
     * @param context Contexto JNDI inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param text Texto del mensaje.
     * @param deliveryMode Modo de entrega del mensaje.
     * @throws ATiempoException
     */
    public static void sendMessage(Context context,
    	    String queueConnectionFactoryName, String queueName, String text,
    	    int deliveryMode)
            throws ATiempoException {
        internalSendMessage(context, queueConnectionFactoryName, queueName,
                null, text, deliveryMode, null);
    }
    
    /**
     * Envia un mensaje JMS a una cola de mensajes.
     * @param context Contexto JNDI inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param text Texto del mensaje.
     * @param prop Propiedades del mensaje.
     * @throws ATiempoException
     */
    public static void sendMessage(Context context,
    	    String queueConnectionFactoryName, String queueName, String text,
    	    Properties prop)
            throws ATiempoException {
        internalSendMessage(context, queueConnectionFactoryName, queueName,
                null, text, DeliveryMode.PERSISTENT, prop);
    }
    
    /**
     * Envia un mensaje JMS a una cola de mensajes.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param sourceId ID del mensaje que se utiliza como pivote para la
     * respuesta.
     * @param text Texto del mensaje.
     * @throws ATiempoException
     */
    public static void sendResponseMessage(String queueConnectionFactoryName,
            String queueName, String sourceId, String text)
            throws ATiempoException {
        // sourceId becomes the JMS correlation ID, which lets the receiver match this reply to its
        // request.
        internalSendMessage(null, queueConnectionFactoryName, queueName,
                sourceId, text, DeliveryMode.PERSISTENT, null);
    }
    
    /**
     * Recibe un mensaje de una cola JMS. Espera el mensaje sin limite de
     * tiempo.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola de donde se espera el mensaje.
     * @return Mensaje que fue recibido.
     * @throws ATiempoException
     */
    public static Message receiveMessage(String queueConnectionFactoryName,
            String queueName) throws ATiempoException {
        return receiveMessage(null, queueConnectionFactoryName, queueName);
    }
    
    /**
     * Recibe un mensaje de una cola JMS. Espera el mensaje sin limite de
     * tiempo.
     * @param context Referencia del contexto inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola de donde se espera el mensaje.
     * @return Mensaje que fue recibido.
     * @throws ATiempoException
     */
    public static Message receiveMessage(Context context,
    	    String queueConnectionFactoryName, String queueName)
            throws ATiempoException {
        // Declared outside the try so finally can close it when any later step fails.
        QueueConnection queueConnection = null;
        try {
            QueueConnectionFactory queueConnectionFactory =
                ServiceLocator.getQueueConnectionFactory(context,
                        queueConnectionFactoryName);
            
            queueConnection =
                queueConnectionFactory.createQueueConnection();
            
            // The session is non-transacted with AUTO_ACKNOWLEDGE, so the message is acknowledged
            // when receive returns. It leaves the queue even if the caller then fails to process
            // it.
            QueueSession queueSession =
                queueConnection.createQueueSession(false,
                        Session.AUTO_ACKNOWLEDGE);
            
            // A connection delivers no messages until started. Without this call, receive would
            // block forever.
            queueConnection.start();
            
            Queue queue = ServiceLocator.getQueue(context, queueName);
            
            QueueReceiver queueReceiver = queueSession.createReceiver(queue);
            
            // Espera sin limite de tiempo.
            Message msg = queueReceiver.receive();
            
            queueReceiver.close();
            queueSession.close();
            // Closing here and again in finally does no harm, because closing an already closed
            // JMS connection does nothing.
            queueConnection.close();
            
            return msg;
        } catch (Exception ex) {
            // Every failure, lookup or JMS, is wrapped. The pattern gets the factory name as {0}
            // and the queue name as {1}.
            throw new ATiempoException(
                MessageFormat.format(
                    resourceBundle.getString("exception_receiving_message"),
                    queueConnectionFactoryName, queueName), ex);
        } finally {
            // Closing the connection also closes its session and receiver, so an early failure
            // leaves nothing open.
            closeConnection(queueConnection);
        }
    }
    
    /**
     * Enviar un mensaje JMS a un cola de mensajes.
     * @param context Referencia a un contexto inicial. Puede ser
     * <code>null</code>.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones JMS.
     * @param queueName Nombre de la cola a la cual debe enviarse el mensaje.
     * @param text Texto del mensaje.
     * @throws ATiempoException
     */
    private static void internalSendMessage(Context context,
            String queueConnectionFactoryName, String queueName,
            String sourceId, String text, int deliveryMode, Properties prop)
            throws ATiempoException {
        QueueConnection queueConnection = null;
        try {
            QueueConnectionFactory queueConnectionFactory =
                ServiceLocator.getQueueConnectionFactory(context,
                        queueConnectionFactoryName);
            
            queueConnection =
                queueConnectionFactory.createQueueConnection();
            
            QueueSession queueSession =
                queueConnection.createQueueSession(false,
                        Session.AUTO_ACKNOWLEDGE);
            
            queueConnection.start();
            
            Queue queue = ServiceLocator.getQueue(context, queueName);

            QueueSender queueSender = queueSession.createSender(queue);
            
            // Applies to every message from this sender. The public overloads use PERSISTENT
            // unless a mode is given.
            queueSender.setDeliveryMode(deliveryMode);
            
            TextMessage message = queueSession.createTextMessage();
            message.setText(text);
            if (prop != null) {
		        // Keys must be Strings, and values must be types JMS accepts as object properties
		        // (primitive wrappers or String). Otherwise the cast or setObjectProperty throws,
		        // and the error is reported as a send failure.
		        Iterator it = prop.keySet().iterator();
		        while (it.hasNext()) {
			        String key = (String) it.next();
			        message.setObjectProperty(key, prop.get(key));
		        }
            }
            // Asigna el ID de correlacion solo si se especifica.
            if (sourceId != null) {
                message.setJMSCorrelationID(sourceId);
            }
            
            // The session is non-transacted, so the message goes out here with no commit step.
            queueSender.send(message);
            
            queueSender.close();
            queueSession.close();
            queueConnection.close();
        } catch (Exception ex) {
            // The full message text goes into the error as {2}, after the factory {0} and the
            // queue {1}.
            throw new ATiempoException(
                MessageFormat.format(
                    resourceBundle.getString("exception_sending_message"),
                    queueConnectionFactoryName, queueName, text), ex);
        } finally {
            closeConnection(queueConnection);
        }
    }
    
    /**
     * Cierra una conexion JMS, con sus sesiones, emisores y receptores, si fue
     * creada. Un error al cerrarla no oculta el resultado de la operacion.
     * @param queueConnection Conexion a cerrar. Puede ser <code>null</code>.
     */
    private static void closeConnection(QueueConnection queueConnection) {
        // Still null when the factory lookup or createQueueConnection failed.
        if (queueConnection != null) {
            try {
                queueConnection.close();
            } catch (JMSException ex) {
                // La conexion ya no puede usarse.
            }
        }
    }
    
}

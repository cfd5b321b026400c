package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.ServiceLocatorException;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Service Locator que organiza las referencias a colas JMS and otros recursos.
 */
public class ServiceLocator {

	/**
	 * Referencia al contexto inicial.
	 */
	private static Context ctx;
	
	/**
	 * ResourceBundle que almacena la localizacion de los mensajes de error en
	 * el idioma definido por defecto.
	 */
	private static ResourceBundle resourceBundle = 
	    ResourceBundle.getBundle("co/com/lordalin/atiempo/error_messages");

	/**
	 * Constante con el nombre del metodo 'create' para la busqueda de recursos
	 */
	private static final String CREATE_METHOD_NAME = "create";
	
	/**
	 * Prefijo del JNDI que DEBE incorporarse cuando se trate de una referencia
	 * Remota.
	 */
	private static final String REMOTE_PREFIX = "";
	
	/**
	 * Prefijo del JNDI que DEBE incorporarse cuando se trate de una referencia
	 * Local.
	 */
	private static final String LOCAL_PREFIX = "local:ejb/";
	
	/**
	 * Constructor.
	 */
	private ServiceLocator() {
	}

    /**
     * Organiza las referencias a QueueConnectionFactory del sistema
     * empleando el nombre que figura en el JNDI y obteniendo una referencia
     * al contexto inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones en
     * el JNDI
     * @return La referencia a la fabrica de conexiones requerida.
     */
    public static QueueConnectionFactory getQueueConnectionFactory(
			String queueConnectionFactoryName) throws ServiceLocatorException {
    	// A null context means the shared InitialContext from getContext is used.
    	return getQueueConnectionFactory(null, queueConnectionFactoryName);
    }
    
    /**
     * Organiza las referencias a QueueConnectionFactory del sistema
     * empleando el nombre que figura en el JNDI.
     * @param ctx Referencia al contexto inicial.
     * @param queueConnectionFactoryName Nombre de la fabrica de conexiones en
     * el JNDI
     * @return La referencia a la fabrica de conexiones requerida.
     */
    public static QueueConnectionFactory getQueueConnectionFactory(Context ctx,
			String queueConnectionFactoryName) throws ServiceLocatorException {
		try {
		    // This assigns the parameter, which shadows the static field. Only getContext writes
		    // the shared field.
		    if (ctx == null) {
			    ctx = getContext();
		    }
			
			// Any failure, including a lookup result of the wrong type, is reported as
			// ServiceLocatorException with the name as {0}.
			return (QueueConnectionFactory) ctx.lookup(queueConnectionFactoryName);
		} catch (Exception ex) {
			throw new ServiceLocatorException(
			     MessageFormat.format(
			       resourceBundle.getString(
			         "exception_get_queue_connection_factory"), 
			        queueConnectionFactoryName), 
			      ex);
		}
	}
	
    /**
	 * Organiza las referencias a las colas JMS del sistema empleando el nombre 
     * que figura en el JNDI y obteniendo una referencia al contexto inicial.
	 * @param queueName Nombre de la cola en el JNDI
     * @return La referencia a la cola requerida.
	 */
	public static Queue getQueue(String queueName)
			throws ServiceLocatorException {
	    // A null context means the shared InitialContext from getContext is used.
	    return getQueue(null, queueName);
	}
	
    /**
   	 * Organiza las referencias a las colas JMS del sistema empleando el nombre 
     * que figura en el JNDI.
     * @param ctx Referencia al contexto inicial.
	 * @param queueName Nombre de la cola en el JNDI
     * @return La referencia a la cola requerida.
   	 */
   	public static Queue getQueue(Context ctx, String queueName)
   			throws ServiceLocatorException {
   		try {
		    if (ctx == null) {
   			    ctx = getContext();
   		    }
   			
   			// A lookup result of the wrong type fails the cast and is wrapped like a lookup
   			// failure.
   			return (Queue) ctx.lookup(queueName);
   		} catch (Exception ex) {
   			throw new ServiceLocatorException(
   			     MessageFormat.format(
   			       resourceBundle.getString("exception_get_queue"), 
   			        queueName), 
   			      ex);
   		}
   	}
    
    /**
     * Obtiene una referencia a cualquier EJB.
     * @param ctx Referencia al contexto inicial.
     * @param homeInterface Interface Home del EJB.
     * @return Referencia al objeto.
     * @see EJBObject
     */
    public static EJBObject getEJBObject(Context ctx, Class homeInterface)
    		throws ServiceLocatorException {
        try {
            EJBHome home = getHome(ctx, homeInterface);
            // Reflection finds a public no-argument create method. A home without one fails with
            // NoSuchMethodException, which is wrapped below.
            Method createMethod = home.getClass().getMethod(CREATE_METHOD_NAME);
            return (EJBObject) createMethod.invoke(home);
        } catch (Exception ex) {
            throw new ServiceLocatorException(
                     MessageFormat.format(
                       resourceBundle.getString("exception_get_ejb_object"), 
                       homeInterface), 
                     ex);
        }
    }

    /**
     * Obtiene una referencia local a cualquier EJB.
     * @param localHomeInterface Local Interface Home del EJB.
     * @return Referencia al objeto.
     * @see EJBLocalObject
     */
    public static EJBLocalObject getLocalObject(Class localHomeInterface)
    		throws ServiceLocatorException {
        try {
            EJBLocalHome home = getLocalHome(localHomeInterface);
            // Same rule as for remote homes: the local home needs a public no-argument create
            // method.
            Method createMethod = home.getClass().getMethod(CREATE_METHOD_NAME);
            return (EJBLocalObject) createMethod.invoke(home);
        } catch (Exception ex) {
            throw new ServiceLocatorException(
                     MessageFormat.format(
                       resourceBundle.getString("exception_get_local_object"), 
                       localHomeInterface), 
                     ex);
        }
    }

    /**
     * Obtiene una referencia al Home de un EJB.
     * @param ctx Referencia al contexto inicial. Puede ser <code>null</code>
     * @param homeInterface Interface Home del EJB.
     * @return Referencia al objeto.
     * @see EJBHome
     */
    public static EJBHome getHome(Context ctx, Class homeInterface)
    		throws ServiceLocatorException {
        try {
		    // A caller-supplied context is used as given; only null falls back to the shared one.
		    if (ctx == null) {
 		        ctx = getContext();
 		    }
	
            // REMOTE_PREFIX is empty, so the path starts as the class name with dots as slashes.
            // For example, "a.b.FooHome" becomes "a/b/FooHome".
            String jndiPath = REMOTE_PREFIX +
                                homeInterface.getName().replace('.', '/');
            jndiPath =
              jndiPath.substring(0, jndiPath.length() - "Home".length()) +
                "LocalHome";
            Object obj = ctx.lookup(jndiPath);
            // narrow is used because a remote reference may arrive as a stub that a plain cast
            // would reject.
            return (EJBHome) PortableRemoteObject.narrow(
                    obj, homeInterface);
        } catch (Exception ex) {
            throw new ServiceLocatorException(
                     MessageFormat.format(
                       resourceBundle.getString("exception_get_home"), 
                       homeInterface), 
                     ex);
        }
    }

    /**
     * Obtiene una referencia local al Home de un EJB.
     * @param localHomeInterface Interface Local Home del EJB.
     * @return Referencia al objeto.
     * @see EJBLocalHome
     */
    public static EJBLocalHome getLocalHome(Class localHomeInterface)
    		throws ServiceLocatorException {
        try {
            // Local homes are always looked up in the shared context. No caller context is
            // accepted.
            Context localContext = getContext();
            // Example: "a.b.FooLocalHome" becomes "local:ejb/a/b/FooLocalHome".
            String jndiPath = LOCAL_PREFIX +
            	localHomeInterface.getName().replace('.', '/');
            Object obj = localContext.lookup(jndiPath);
            return (EJBLocalHome) PortableRemoteObject.narrow(
                    obj, localHomeInterface);
        } catch (Exception ex) {
            throw new ServiceLocatorException(
                     MessageFormat.format(
                  	   resourceBundle.getString("exception_get_local_home"), 
                       localHomeInterface), 
                     ex);
        }
    }
                    
   	/**
   	 * Reusing context but synchronizing: Creates a Context the first time or, if
   	 * it was created, returns a reference.
   	 * @return Context reference.
   	 * @throws NamingException Error en el contexto.
   	 */
   	private static synchronized Context getContext() throws NamingException {
       // Synchronized so that concurrent first calls create a single InitialContext. The field is
       // never reset once set.
       if (ctx == null) {
           ctx = new InitialContext();
           return ctx;
       } else {
           return ctx;
       }
   	}
}

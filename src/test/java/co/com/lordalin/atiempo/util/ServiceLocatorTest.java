package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.ServiceLocatorException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Pruebas de la busqueda de recursos y EJBs con el ServiceLocator. La prueba
 * hace las veces del contenedor de EJBs: registra los homes en el JNDI.
 */
public class ServiceLocatorTest extends DefaultTestCase {

    /**
     * Mensajes de error de la libreria.
     */
    private static final ResourceBundle MESSAGES =
        ResourceBundle.getBundle("co/com/lordalin/atiempo/error_messages");

    /**
     * EJB remoto de ejemplo.
     */
    public interface Agenda extends EJBObject {
    }

    /**
     * Home remoto del EJB de ejemplo.
     */
    public interface AgendaHome extends EJBHome {
        /**
         * Crea el EJB.
         * @return El EJB creado.
         * @throws CreateException Error al crear el EJB.
         */
        Agenda create() throws CreateException;
    }

    /**
     * EJB local de ejemplo.
     */
    public interface AgendaLocal extends EJBLocalObject {
    }

    /**
     * Home local del EJB de ejemplo.
     */
    public interface AgendaLocalHome extends EJBLocalHome {
        /**
         * Crea el EJB local.
         * @return El EJB local creado.
         * @throws CreateException Error al crear el EJB.
         */
        AgendaLocal create() throws CreateException;
    }

    /**
     * Home remoto que nadie registra en el JNDI.
     */
    public interface UnboundHome extends EJBHome {
    }

    /**
     * Crea un objeto que implementa una interfaz.
     * @param type Interfaz que implementa.
     * @param handler Atiende las llamadas a sus metodos.
     * @return El objeto.
     */
    private static Object implement(Class type, InvocationHandler handler) {
        // The proxy is defined in the interface's own class loader and implements only that
        // interface.
        return Proxy.newProxyInstance(type.getClassLoader(),
                new Class[] {type}, handler);
    }

    /**
     * Un nombre que no esta en el JNDI da una ServiceLocatorException con el
     * mensaje del bundle y el error de nombres como causa.
     */
    public void testGetQueueNotBound() throws Exception {
        try {
            ServiceLocator.getQueue("jms/NoExiste");
            fail();
        } catch (ServiceLocatorException ex) {
            assertEquals(MessageFormat.format(
                    MESSAGES.getString("exception_get_queue"), "jms/NoExiste"),
                    ex.getMessage());
            assertTrue(ex.getCause() instanceof NamingException);
        }
    }

    /**
     * El EJB remoto y el local se obtienen a traves de sus homes, registrados
     * con los nombres que arma el ServiceLocator.
     */
    public void testGetEJBObjects() throws Exception {
        // Each handler returns the same object for any method, so a home's create returns the
        // fixed EJB proxy.
        final Object agenda = implement(Agenda.class, (p, m, a) -> null);
        Object home = implement(AgendaHome.class, (p, m, a) -> agenda);
        final Object local = implement(AgendaLocal.class, (p, m, a) -> null);
        Object localHome = implement(AgendaLocalHome.class, (p, m, a) -> local);
        Context ctx = new InitialContext();
        // The remote home is bound under the name this test expects ServiceLocator to build for
        // AgendaHome: the class name with slashes, ending in "AgendaLocalHome".
        ctx.rebind("co/com/lordalin/atiempo/util/ServiceLocatorTest$Agenda"
                + "LocalHome", home);
        // Local homes are expected under "local:ejb/" followed by the class name with slashes.
        ctx.rebind("local:ejb/co/com/lordalin/atiempo/util/ServiceLocatorTest"
                + "$AgendaLocalHome", localHome);

        // A null context must use the default context, where the binding above was made.
        assertSame(agenda, ServiceLocator.getEJBObject(null, AgendaHome.class));
        // getHome returns the bound proxy itself, looked up in the given context.
        assertSame(home, ServiceLocator.getHome(ctx, AgendaHome.class));
        assertSame(local, ServiceLocator.getLocalObject(AgendaLocalHome.class));
    }

    /**
     * Un home que no esta registrado, o cuyo create falla, da una
     * ServiceLocatorException.
     */
    public void testGetEJBObjectErrors() throws Exception {
        try {
            // No name is ever bound for UnboundHome, so the lookup fails.
            ServiceLocator.getHome(null, UnboundHome.class);
            fail();
        } catch (ServiceLocatorException ex) {
            assertEquals(MessageFormat.format(
                    MESSAGES.getString("exception_get_home"), UnboundHome.class),
                    ex.getMessage());
        }

        final CreateException failure = new CreateException("sin agenda");
        // Replaces any home bound earlier under this name, so getEJBObject finds the one whose
        // create fails.
        new InitialContext().rebind(
                "co/com/lordalin/atiempo/util/ServiceLocatorTest$AgendaLocalHome",
                implement(AgendaHome.class, (p, m, a) -> {
                    // CreateException is declared by create, so the proxy throws it as is instead
                    // of wrapping it in UndeclaredThrowableException.
                    throw failure;
                }));
        try {
            ServiceLocator.getEJBObject(null, AgendaHome.class);
            fail();
        } catch (ServiceLocatorException ex) {
            Throwable cause = ex;
            // Follows the cause chain, so the test passes however many times the CreateException
            // is wrapped.
            while (cause != null && cause != failure) {
                cause = cause.getCause();
            }
            assertSame(failure, cause);
        }
    }

}

package co.com.lordalin.atiempo.util;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;

/**
 * Utility class for MDBs.
 */
public abstract class MessageDrivenBeanAdapter
        implements MessageDrivenBean, MessageListener {

	/**
	 * Bean context.
	 */
    protected MessageDrivenContext context;
    
    /**
     * Creator.
     * @throws CreateException exception
     */
    public void ejbCreate() throws CreateException {
    }
    
    /**
     * Remover.
     * @throws EJBException exception
     */
    public void ejbRemove() throws EJBException {
    }
    
    /**
     * Context setter.
     * @param context context
     * @throws EJBException exception
     */
    public void setMessageDrivenContext(MessageDrivenContext context)
    		throws EJBException {
        // Stored for subclasses. The container sets it before ejbCreate, so it is available in
        // onMessage.
        this.context = context;
    }
}

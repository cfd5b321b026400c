package co.com.lordalin.atiempo.util;

import co.com.lordalin.atiempo.XMLException;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Contiene metodos de utilidad que permiten la transformacion de documentos
 * XML hacia/desde Java.
 */
public abstract class XMLUtilities {
    
    /**
     * ResourceBundle que almacena la localizacion de los mensajes de error en
     * el idioma definido por defecto.
     */
    private static ResourceBundle resourceBundle = 
        ResourceBundle.getBundle("co/com/lordalin/atiempo/error_messages");

    /**
     * Referencia al mapping de XML. En memoria, nunca esta nulo luego de
     * que fue inicializado.
     */
    private static Mapping mapping;

    /**
     * Convierte un documento XML en una instancia de un objeto Java.
     * @param mappingFile Nombre del archivo mapping.xml con todas las
     * definiciones XML->Java necesarias.
     * @param inputStream Stream desde el cual se debe obtener el XML.
     * @return Objeto Java con los datos correspondientes.
     * @throws XMLException Cualquier error desde esta invocacion.
     */
    public static Object unmarshal(String mappingFile, InputStream inputStream)
    		throws XMLException {
        try {
            // Only the first mapping file loaded is ever used. Later calls get the cached mapping,
            // whatever name they pass.
            Mapping localMapping = getMapping(mappingFile);

            Unmarshaller unmarshaller = new Unmarshaller(localMapping);
            
            // The stream is not closed here, so the caller keeps ownership of it.
            return unmarshaller.unmarshal(new InputSource(inputStream));
        } catch (Exception ex) {
            // The stream content is not kept, so the error message shows a fixed placeholder
            // instead of the XML.
            throw new XMLException(
                    MessageFormat.format(
                      resourceBundle.getString("exception_unmarshalling_message"),
                        "{Data From File}"), ex);
        }
    }

    /**
     * Convierte un documento XML en una instancia de un objeto Java.
     * @param mappingFile Nombre del archivo mapping.xml con todas las
     * definiciones XML->Java necesarias.
     * @param xml Cadena que recibe la cadena con el XML.
     * @return Objeto Java con los datos correspondientes.
     * @throws XMLException Cualquier error desde esta invocacion.
     */
    public static Object unmarshal(String mappingFile, String xml)
    		throws XMLException {
        try {
            Mapping localMapping = getMapping(mappingFile);

            Unmarshaller unmarshaller = new Unmarshaller(localMapping);
            
            return unmarshaller.unmarshal(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            // The whole XML string is inserted into the error message as {0}.
            throw new XMLException(
                    MessageFormat.format(
                      resourceBundle.getString("exception_unmarshalling_message"),
                        xml), ex);
        }
    }

    /**
     * Convierte un objeto Java a un documento XML.
     * @param mappingFile Nombre del archivo mapping.xml con todas las
     * definiciones XML->Java necesarias.
     * @param object Objeto Java que se desea serializar.
     * @return String con el resultado en formato XML del objeto.
     * @throws XMLException Cualquier error desde esta invocacion.
     */
    public static String marshal(String mappingFile, Object object)
    		throws XMLException {
        try {
            Mapping localMapping = getMapping(mappingFile);
            
            StringWriter sw = new StringWriter();

            Marshaller marshaller = new Marshaller(sw);
            marshaller.setMapping(localMapping);
            marshaller.marshal(object);
            
            // Closing a StringWriter has no effect, so its buffer is still read below.
            sw.close();
            
            return sw.toString();
        } catch (Exception ex) {
            // The object appears in the message through its toString.
            throw new XMLException(
                    MessageFormat.format(
                    	resourceBundle.getString("exception_marshalling_message"),
                        object), ex);
        }
    }

    /**
     * Obtiene el objeto "mapping" para convertir XML<->Java. Este método
     * carga los datos desde un archivo XML la primera vez que se invoca.
     * @param mappingFile Nombre del archivo mapping.xml fuente.
     * @return La representacion del objeto mapping.
     * @see org.exolab.castor.mapping.Mapping
     */
    private static Mapping getMapping(String mappingFile) {
        // The file is read only while mapping is null. After that, the argument is ignored.
        if (mapping == null) {
            mapping = new Mapping(XMLUtilities.class.getClassLoader());
            // A name without a leading slash is resolved relative to this class's package,
            // co/com/lordalin/atiempo/util.
            mapping.loadMapping(
                new InputSource(
                    XMLUtilities.class.getResourceAsStream(mappingFile)));
        }
        return mapping;
    }
    
}

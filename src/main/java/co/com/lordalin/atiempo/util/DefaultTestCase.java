package co.com.lordalin.atiempo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import junit.framework.TestCase;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Clase base para los casos de prueba.
 */
public class DefaultTestCase extends TestCase {
    
    protected static final String WORKSPACE_LOCATION = "C:/Workspaces/ATiempo";
    
    /**
     * Verifica que un segmento de XML pertenezca a un esquema particular.
     * @param xsd Documento de esquema.
     * @param tag Etiqueta, definida en el esquema.
     * @param xml Cadena que debe validarse.
     */
    protected void validationSupport(String xsd, String tag, String xml)
            throws Exception {
        // Xerces is requested by class name, so it must be on the test classpath, or
        // createXMLReader throws SAXException.
        XMLReader reader = XMLReaderFactory.createXMLReader(
                "org.apache.xerces.parsers.SAXParser");
        // Xerces checks schemas only while general validation is on, so both features are set.
        reader.setFeature("http://xml.org/sax/features/validation", true);
        reader.setFeature(
                "http://apache.org/xml/features/validation/schema", true);
        // Records whether any error outside the filter occurred. A new instance is made per call,
        // so the flag always starts false.
        class MyErrorHandler implements ErrorHandler {
            public boolean error = false;
            /**
             * Warnings never make the validation fail.
             */
            public void warning(SAXParseException exception)
                    throws SAXException {
            }
            public void error(SAXParseException exception)
                    throws SAXException {
                // Los errores cuyo mensaje contiene "Non-whitespace" se
                // ignoran.
                if (exception.getMessage().indexOf("Non-whitespace") == -1) {
                    error = true;
                    exception.printStackTrace();
                }
            }
            /**
             * Fatal errors pass through the same "Non-whitespace" filter as ordinary errors.
             */
            public void fatalError(SAXParseException exception)
                    throws SAXException {
                if (exception.getMessage().indexOf("Non-whitespace") == -1) {
                    error = true;
                    exception.printStackTrace();
                }
            }
        }
        MyErrorHandler myErrorHandler = new MyErrorHandler();
        reader.setErrorHandler(myErrorHandler);
        // Only the first exact "<tag>" is rewritten. A start tag with attributes or extra
        // whitespace does not match and stays unqualified.
        String startText = "<" + tag + ">";
        int startIndex = xml.indexOf(startText);
        if (startIndex != -1) {
            // getResource returns null for a missing xsd, and getFile below then throws
            // NullPointerException.
            URL schemaFile = getClass().getResource(xsd);
            // Example: with tag "pedido", "<pedido>" becomes "<atiempo:pedido xmlns:atiempo=...
            // xsi:schemaLocation=...>" naming the schema file. Child elements get no prefix.
            xml = xml.substring(0, startIndex) + "<atiempo:" + tag + " " +
                    "xmlns:atiempo=\"http://atiempo.example\" " +
                    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xsi:schemaLocation=\"http://atiempo.example " +
                    schemaFile.getFile() + "\">" +
                    xml.substring(startIndex + startText.length());
        }
        // The first closing tag needs the same prefix, or the document would not be well formed.
        String endText = "</" + tag + ">";
        int endIndex = xml.indexOf(endText);
        if (endIndex != -1) {
            xml = xml.substring(0, endIndex) +
                    "</atiempo:" + tag + ">" +
                    xml.substring(endIndex + endText.length());
        }
        
        reader.parse(new InputSource(new StringReader(xml)));
        // Schema errors do not stop parsing. They only set the flag checked here.
        assertFalse(myErrorHandler.error);
    }
    
    /**
     * Compare a string with the contents of a file. This method is used to test
     * the Marshalling functionality.
     * @param source Source string, used as reference.
     * @param target File with the contents to compare.
     * @throws IOException No se puede leer el contenido del archivo fuente.
     * @throws FileNotFoundException No se encuentra el archivo fuente.
     */
    protected void compareWithFile(String source, File target)
            throws IOException, FileNotFoundException {
        // An empty set means every line is compared.
        compareWithFile(source, target, Collections.EMPTY_SET);
    }
    
    /**
     * Compara una cadena con los contenidos de un archivo. Ignora las
     * expresiones especificadas en una lista.
     * @param source Source string, used as reference.
     * @param target File with the contents to compare.
     * @param exceptions Conjunto de cadenas que se deben ignorar. Si cualquiera
     * de estas la lineas que se comparan incluyen una de estas cadenas se
     * decidira no realizar la comparacion.
     * @throws IOException No se puede leer el contenido del archivo fuente.
     * @throws FileNotFoundException No se encuentra el archivo fuente.
     */
    protected void compareWithFile(String source, File target,
            Set exceptions) throws IOException, FileNotFoundException {
        BufferedReader sourceReader = new BufferedReader(new StringReader(source));
        BufferedReader targetReader = new BufferedReader(new FileReader(target));

        // Lines are paired by position. A skipped pair advances both readers, so an extra line on
        // one side shifts every later pair.
        String sourceLine = sourceReader.readLine();
        String targetLine = targetReader.readLine();
        nextLine:
        while (sourceLine != null && targetLine != null) {
            // Verifica que no se encuentre dentro de las excepciones ignoradas
            Iterator it = exceptions.iterator();
            while (it.hasNext()) {
                String exception = (String) it.next();
                // If either line contains any ignored string, the pair is dropped without
                // comparing.
                if (sourceLine.indexOf(exception) != -1 ||
                        targetLine.indexOf(exception) != -1) {
                    System.out.println("Skkiping: '" + sourceLine +
                            "' or '" + targetLine + "'");
					sourceLine = sourceReader.readLine();
					targetLine = targetReader.readLine();
                    continue nextLine;
                }
            }
            
            assertEquals(sourceLine, targetLine);
            
            sourceLine = sourceReader.readLine();
            targetLine = targetReader.readLine();
        }
        // Alguno de los archivos no cumple
        if (sourceLine != null && targetLine == null ||
                sourceLine == null && targetLine != null) {
            assertTrue(false);
        }
    }
    
}

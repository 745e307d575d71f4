/*
 * Builds a one-element DOM document with Xerces and writes it to a file. main asks for a root and
 * doctype named ROOT with system identifier simple.dtd, saved as simple.xml in the working
 * directory. createNewXMLFile keeps the document and root element in fields, so they hold whatever
 * this instance built last.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

 // Class: TestOutput.java
 // Purpose:
 //
 //   Quick hack to try to figure out how to create a DOM tree from Xerces!

public class TestOutput {

          Document doc;
          Element rootElement;
          public void createNewXMLFile(String documentElementName, String systemId, String fileName) 
   
          { 
              DOMImplementation impl = new DOMImplementationImpl();
              DocumentType doctype = null;
              try {
                // With a null public ID the doctype refers to the DTD only by its system
                // identifier.
                doctype = impl.createDocumentType(documentElementName,null, systemId);
                doc = new DocumentImpl(doctype);
                rootElement = doc.createElement(documentElementName);
                rootElement.setAttribute("name","Program Generated");
                rootElement.setAttribute("author","Program Generated");
                // Date.toString gives the current local time, so each run writes a different date
                // attribute.
                rootElement.setAttribute("date",(new Date()).toString());
                doc.appendChild(rootElement);
              } catch(DOMException ex) {
                System.out.println("createNewAddressBook error: "+ex.toString());
                // On a DOM failure the method returns before any file is opened, so nothing is
                // written.
                return;
              }
              File fOutput = new File(fileName);
              if (fOutput != null) {
                BaseMarkupSerializer bms = new XMLSerializer();
                try (FileWriter out = new FileWriter(fOutput)) {
                  bms.setOutputCharStream(out);
                  bms.serialize(doc);
                } catch(IOException ex) {
                  System.out.println("Save failed: "+ex.toString());
                }
              }
            }  
            
            
    public static void main(String args[]) throws Exception  {

       TestOutput test = new TestOutput();

       test.createNewXMLFile("ROOT", "simple.dtd", "simple.xml"); 

    }
}

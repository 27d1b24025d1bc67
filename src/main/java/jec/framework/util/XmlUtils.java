/*
 * Turns XML text into a DOM root element, and a DOM Document into a JDOM document.
 */
package jec.framework.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML text and hands it on as a JDOM document.
 */
public class XmlUtils {

	public static Element parseElement(String xml) throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keeps the namespace URIs of prefixed names such as D:href.
		factory.setNamespaceAware(true);
		try {
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (ParserConfigurationException e) {
			// Configuration and parse errors both become IOException with the original as cause,
			// so callers catch one checked type.
			throw new IOException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static org.jdom.Document toJdomDocument(Document document) throws JDOMException {
		return new DOMBuilder().build(document);
	}
}

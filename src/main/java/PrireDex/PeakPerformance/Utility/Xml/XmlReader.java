package PrireDex.PeakPerformance.Utility.Xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document, from a file path or from XML text, and looks up its nodes by XPath.
 */
public class XmlReader {
	private Document document = null;

	public XmlReader() {
	}

	/**
	 * Text that starts with "<" is read as XML, anything else as a file path. A document that
	 * cannot be read throws.
	 */
	public XmlReader(String p_source) {
		try {
			if (p_source.trim().startsWith("<")) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(p_source)));
			} else {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(p_source));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read XML " + p_source, e);
		}
	}

	/**
	 * @return the first node on the path, or null when there is none
	 */
	public Node getNode(String p_xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(p_xpath, document, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Bad XPath " + p_xpath, e);
		}
	}

	/**
	 * @return the attribute's value, or null when the node has no such attribute
	 */
	public String getAttribute(Node p_node, String p_name) {
		Node l_attribute = p_node.getAttributes().getNamedItem(p_name);
		return (l_attribute == null) ? null : l_attribute.getNodeValue();
	}
}

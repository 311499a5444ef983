/*
 * Parses the update descriptor XML into a map. It reads only the root element's direct child
 * elements. The text of those named version, name, market and local is stored under the same keys,
 * and all other children are ignored. A key whose element is absent is simply missing, so get
 * returns null for it.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class XmlVersionParser {
    public HashMap parseVersionInfo(InputStream inputStream)
            throws IOException, ParserConfigurationException, SAXException {
        HashMap versionInfo = new HashMap();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the downloaded XML must not pull in DTDs or external entities
        try {
            // Where the feature is supported, any document that contains a DOCTYPE fails with a
            // SAXException from parse below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(inputStream);
        Element root = doc.getDocumentElement();
        // Only direct children are visited; elements nested deeper are never read.
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text, whitespace and comment nodes between elements are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                if ("version".equals(element.getNodeName())) {
                    // Takes the first child's value as is, so <version>42</version> gives "42".
                    // Surrounding spaces are kept, and an empty element has no child, which throws
                    // a NullPointerException here.
                    String version = element.getFirstChild().getNodeValue();
                    versionInfo.put("version", version);
                } else if ("name".equals(element.getNodeName())) {
                    String name = element.getFirstChild().getNodeValue();
                    versionInfo.put("name", name);
                } else if ("market".equals(element.getNodeName())) {
                    String name = element.getFirstChild().getNodeValue();
                    versionInfo.put("market", name);
                } else if ("local".equals(element.getNodeName())) {
                    String name = element.getFirstChild().getNodeValue();
                    versionInfo.put("local", name);
                }
            }
        }
        // A repeated tag overwrites the earlier value, so the last occurrence wins.
        return versionInfo;
    }
}

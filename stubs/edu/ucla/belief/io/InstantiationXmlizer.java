/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import edu.ucla.belief.FiniteVariable;

/**
 * Evidence files (.inst):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;instantiation&gt;
 *   &lt;inst id="A" value="a1" /&gt;
 * &lt;/instantiation&gt;
 * </pre>
 */
public class InstantiationXmlizer {

	/**
	 * Puts each inst element's id and value into idToState. The second map is for entries other
	 * than plain observations, which this format does not have: it is left as it is.
	 */
	public void loadMap(Map<String, String> idToState, Map<String, Object> other, File f) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		for (Element e : builder.build(f).getRootElement().getDescendants(new org.jdom2.filter.ElementFilter("inst"))) {
			String id = e.getAttributeValue("id"), value = e.getAttributeValue("value");
			if (id == null || value == null)
				throw new Exception("inst element without id or value in " + f);
			idToState.put(id, value);
		}
	}

	/** Writes each variable's ID and its state's text, sorted by ID. The second argument is not used. */
	public void save(Map<FiniteVariable, Object> inst, Object unused, File f) throws Exception {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<FiniteVariable, Object> e : inst.entrySet())
			sorted.put(e.getKey().getID(), e.getValue().toString());
		Element root = new Element("instantiation");
		for (Map.Entry<String, String> e : sorted.entrySet())
			root.addContent(new Element("inst").setAttribute("id", e.getKey()).setAttribute("value", e.getValue()));
		try (OutputStream out = new FileOutputStream(f)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		}
	}
}

/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 *
 * Reads XMLBIF 0.3 networks (tag names in any case):
 *   <BIF VERSION="0.3"><NETWORK>
 *     <VARIABLE TYPE="nature"><NAME>A</NAME><OUTCOME>a0</OUTCOME><OUTCOME>a1</OUTCOME>
 *       <OBSERVED>a1</OBSERVED></VARIABLE>
 *     <DEFINITION><FOR>B</FOR><GIVEN>A</GIVEN><TABLE>0.1 0.9 0.2 0.8</TABLE></DEFINITION>
 *   </NETWORK></BIF>
 * The table is over [GIVEN..., FOR] with the FOR variable fastest. Observed values: an OBSERVED
 * child of a VARIABLE holds the name of the observed outcome; it becomes the network's evidence
 * (ErXmlbif reads it). Other elements (PROPERTY and so on) are skipped.
 */
package edu.ucla.belief.io.xmlbif;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.BeliefNetworkImpl;
import edu.ucla.belief.CPTShell;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.FiniteVariableImpl;
import edu.ucla.belief.Table;
import edu.ucla.belief.TableShell;

public class XmlbifParser {

	/** The second argument is not used. */
	public BeliefNetwork beliefNetwork(File f, Object unused) throws Exception {
		return beliefNetwork(builder().build(f));
	}
	/** The second argument is not used. */
	public BeliefNetwork beliefNetwork(InputStream in, Object unused) throws Exception {
		return beliefNetwork(builder().build(in));
	}

	private static SAXBuilder builder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	private static BeliefNetwork beliefNetwork(Document doc) throws Exception {
		Element net = doc.getRootElement();
		if (!net.getName().equalsIgnoreCase("NETWORK")) {
			List<Element> nets = children(net, "NETWORK");
			if (nets.size() != 1)
				throw new Exception("Expected one NETWORK element, found " + nets.size());
			net = nets.get(0);
		}
		Map<String, FiniteVariable> vars = new LinkedHashMap<String, FiniteVariable>();
		Map<FiniteVariable, String> observed = new LinkedHashMap<FiniteVariable, String>();
		for (Element e : children(net, "VARIABLE")) {
			String name = text(e, "NAME");
			List<String> outcomes = new ArrayList<String>();
			for (Element o : children(e, "OUTCOME")) outcomes.add(o.getTextTrim());
			FiniteVariable v = new FiniteVariableImpl(name, outcomes.toArray(new String[0]));
			if (vars.put(name, v) != null)
				throw new Exception("Variable " + name + " is declared twice");
			if (!children(e, "OBSERVED").isEmpty())
				observed.put(v, text(e, "OBSERVED"));
		}
		Map<FiniteVariable, CPTShell> tables = new LinkedHashMap<FiniteVariable, CPTShell>();
		for (Element e : children(net, "DEFINITION")) {
			List<FiniteVariable> family = new ArrayList<FiniteVariable>();
			for (Element g : children(e, "GIVEN")) family.add(variable(vars, g.getTextTrim()));
			FiniteVariable child = variable(vars, text(e, "FOR"));
			family.add(child);
			String[] w = text(e, "TABLE").split("\\s+");
			double[] data = new double[w[0].isEmpty() ? 0 : w.length];
			for (int i = 0; i < data.length; ++i) data[i] = Double.parseDouble(w[i]);
			if (tables.put(child, new TableShell(new Table(family, data))) != null)
				throw new Exception("Variable " + child + " has two definitions");
		}
		Map<FiniteVariable, CPTShell> ordered = new LinkedHashMap<FiniteVariable, CPTShell>();
		for (FiniteVariable v : vars.values()) {
			if (!tables.containsKey(v))
				throw new Exception("Variable " + v + " has no definition");
			ordered.put(v, tables.get(v));
		}
		BeliefNetwork bn = new BeliefNetworkImpl(ordered);
		for (Map.Entry<FiniteVariable, String> o : observed.entrySet())
			bn.getEvidenceController().observe(o.getKey(), o.getValue());
		return bn;
	}

	private static List<Element> children(Element e, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Element c : e.getChildren()) if (c.getName().equalsIgnoreCase(name)) found.add(c);
		return found;
	}
	/** The trimmed text of the one child with that name. */
	private static String text(Element e, String name) throws Exception {
		List<Element> c = children(e, name);
		if (c.size() != 1)
			throw new Exception("Expected one " + name + " in " + e.getName() + ", found " + c.size());
		return c.get(0).getTextTrim();
	}
	private static FiniteVariable variable(Map<String, FiniteVariable> vars, String name) throws Exception {
		FiniteVariable v = vars.get(name);
		if (v == null) throw new Exception("Variable " + name + " is not declared");
		return v;
	}
}

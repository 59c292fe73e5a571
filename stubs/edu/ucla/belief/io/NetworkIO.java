/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.BeliefNetworkImpl;
import edu.ucla.belief.CPTShell;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.FiniteVariableImpl;
import edu.ucla.belief.NoisyOrShellPearl;
import edu.ucla.belief.Table;
import edu.ucla.belief.TableShell;

/**
 * Network readers.
 */
public class NetworkIO {
	private NetworkIO() {}

	/** A Hugin .net network (see HuginNetParser). */
	public static BeliefNetwork readHuginNet(Reader r) throws Exception {
		return new HuginNetParser(r).parse();
	}

	/**
	 * HUGIN and HUGIN57 files through the Hugin parser, XDSL files as PotWriterXdsl writes them.
	 * ERGO, NETICA, INTERCHANGE and DSL files need the outside engine itself, which this stand-in
	 * does not rebuild: they throw.
	 */
	public static BeliefNetwork readSMILE(File f, FileType type) throws Exception {
		switch (type) {
		case HUGIN:
		case HUGIN57:
			try (Reader r = new BufferedReader(new FileReader(f))) {
				return readHuginNet(r);
			}
		case XDSL:
			return readXdsl(f);
		default:
			throw new UnsupportedOperationException("Reading " + type + " files (" + f
				+ ") needs the outside network engine, which is not part of this build");
		}
	}

	/**
	 * An XDSL network: under smile/nodes, each cpt or noisymax element names a variable (id), its
	 * states (state id) and its parents (parents, ids separated by spaces, declared anywhere in
	 * the file). A cpt holds probabilities over [parents..., child], the child fastest. A noisymax
	 * holds parameters (the weights of NoisyOrShellPearl) and strengths (the parent state of each
	 * row; the identity when absent). Variables keep the order of their elements.
	 */
	private static BeliefNetwork readXdsl(File f) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element nodes = builder.build(f).getRootElement().getChild("nodes");
		if (nodes == null)
			throw new Exception("No nodes element in " + f);
		Map<String, FiniteVariable> vars = new LinkedHashMap<String, FiniteVariable>();
		for (Element e : nodes.getChildren()) {
			if (!e.getName().equals("cpt") && !e.getName().equals("noisymax"))
				throw new Exception("XDSL node kind " + e.getName() + " is not supported");
			List<String> states = new ArrayList<String>();
			for (Element s : e.getChildren("state")) states.add(s.getAttributeValue("id"));
			String id = e.getAttributeValue("id");
			if (vars.put(id, new FiniteVariableImpl(id, states.toArray(new String[0]))) != null)
				throw new Exception("Node " + id + " appears twice");
		}
		Map<FiniteVariable, CPTShell> cpts = new LinkedHashMap<FiniteVariable, CPTShell>();
		for (Element e : nodes.getChildren()) {
			FiniteVariable child = vars.get(e.getAttributeValue("id"));
			List<FiniteVariable> family = new ArrayList<FiniteVariable>();
			for (String p : words(e.getChildText("parents"))) {
				if (!vars.containsKey(p))
					throw new Exception("Parent " + p + " of " + child + " is not a node");
				family.add(vars.get(p));
			}
			family.add(child);
			if (e.getName().equals("cpt")) {
				cpts.put(child, new TableShell(new Table(family, doubles(e.getChildText("probabilities")))));
				continue;
			}
			int rows = 0;
			for (FiniteVariable p : family.subList(0, family.size() - 1)) rows += p.size();
			double[] weights = doubles(e.getChildText("parameters"));
			if (weights.length != (rows + 1) * child.size())
				throw new Exception("Noisy node " + child + " needs " + (rows + 1) * child.size()
					+ " parameters, not " + weights.length);
			int[] strengths = new int[rows];
			if (e.getChild("strengths") == null) {
				int ix = 0;
				for (FiniteVariable p : family.subList(0, family.size() - 1))
					for (int j = 0; j < p.size(); ++j) strengths[ix++] = j;
			} else {
				String[] w = words(e.getChildText("strengths"));
				if (w.length != rows)
					throw new Exception("Noisy node " + child + " needs " + rows + " strengths, not " + w.length);
				for (int i = 0; i < rows; ++i) strengths[i] = Integer.parseInt(w[i]);
			}
			cpts.put(child, new NoisyOrShellPearl(family, weights, strengths));
		}
		return new BeliefNetworkImpl(cpts);
	}
	private static String[] words(String text) {
		return text == null || text.isBlank() ? new String[0] : text.trim().split("\\s+");
	}
	private static double[] doubles(String text) {
		String[] w = words(text);
		double[] d = new double[w.length];
		for (int i = 0; i < d.length; ++i) d[i] = Double.parseDouble(w[i]);
		return d;
	}
}

/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.BeliefNetworkImpl;
import edu.ucla.belief.CPTShell;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.FiniteVariableImpl;
import edu.ucla.belief.Table;
import edu.ucla.belief.TableShell;

/**
 * Reads a Hugin .net network of discrete chance nodes:
 * <pre>
 * net { ... }
 * node X { states = ("a" "b"); label = "X"; ... }
 * potential ( X | P1 P2 ) { data = (((0.1 0.9) ...) ...); }
 * </pre>
 * Attributes other than states and data are skipped; % starts a comment that runs to the end
 * of the line. The data is nested with the first parent outermost and the child innermost, so
 * read in order it is the table over [parents..., child] with the child fastest. Variables keep
 * the order in which their nodes are declared.
 */
final class HuginNetParser {
	private final String fText;
	private int fPos;

	HuginNetParser(Reader r) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
		fText = sb.toString();
	}

	BeliefNetwork parse() throws IOException {
		Map<String, FiniteVariableImpl> vars = new LinkedHashMap<String, FiniteVariableImpl>();
		Map<FiniteVariable, CPTShell> cpts = new LinkedHashMap<FiniteVariable, CPTShell>();
		for (String t; (t = next()) != null; ) {
			if (t.equals("net")) {
				block(null);
			} else if (t.equals("node") || t.equals("discrete")) {
				if (t.equals("discrete")) expect("node");
				String name = name(tok());
				List<String> states = block("states");
				if (states == null)
					throw error("node " + name + " has no states");
				if (vars.put(name, new FiniteVariableImpl(name, states.toArray(new String[0]))) != null)
					throw error("node " + name + " is declared twice");
			} else if (t.equals("potential")) {
				expect("(");
				List<FiniteVariable> family = new ArrayList<FiniteVariable>();
				FiniteVariable child = variable(vars, tok());
				String s = tok();
				if (s.equals("|"))
					while (!(s = tok()).equals(")")) family.add(variable(vars, s));
				if (!s.equals(")"))
					throw error("potential over more than one child: " + s);
				family.add(child);
				List<String> data = block("data");
				if (data == null)
					throw error("potential for " + child + " has no data");
				double[] values = new double[data.size()];
				for (int i = 0; i < values.length; ++i) values[i] = Double.parseDouble(data.get(i));
				if (cpts.put(child, new TableShell(new Table(family, values))) != null)
					throw error("node " + child + " has two potentials");
			} else if (t.equals("continuous") || t.equals("decision") || t.equals("utility")) {
				throw error(t + " nodes are not supported");
			} else {
				throw error("unexpected " + t);
			}
		}
		Map<FiniteVariable, CPTShell> ordered = new LinkedHashMap<FiniteVariable, CPTShell>();
		for (FiniteVariableImpl v : vars.values()) {
			if (!cpts.containsKey(v))
				throw error("node " + v + " has no potential");
			ordered.put(v, cpts.get(v));
		}
		return new BeliefNetworkImpl(ordered);
	}

	/** Reads { (attribute = value ;)* } and returns the atoms of the wanted attribute's value. */
	private List<String> block(String wanted) throws IOException {
		expect("{");
		List<String> found = null;
		for (String t; !(t = tok()).equals("}"); ) {
			expect("=");
			List<String> atoms = new ArrayList<String>();
			value(tok(), atoms);
			expect(";");
			if (t.equals(wanted)) found = atoms;
		}
		return found;
	}
	/** A value is an atom or a parenthesized list of values; its atoms are added in order. */
	private void value(String t, List<String> atoms) throws IOException {
		if (t.equals("(")) {
			for (String s; !(s = tok()).equals(")"); ) value(s, atoms);
		} else if (t.length() == 1 && "{}=;|)".contains(t)) {
			throw error("unexpected " + t);
		} else {
			atoms.add(name(t));
		}
	}
	private FiniteVariable variable(Map<String, FiniteVariableImpl> vars, String t) throws IOException {
		FiniteVariable v = vars.get(t);
		if (v == null) throw error("undeclared node " + t);
		return v;
	}
	private void expect(String s) throws IOException {
		String t = tok();
		if (!s.equals(t)) throw error("expected " + s + " but found " + t);
	}
	/** A quoted token without its quotes. */
	private static String name(String t) {
		return t.startsWith("\"") ? t.substring(1) : t;
	}
	private IOException error(String msg) {
		int line = 1;
		for (int i = 0; i < fPos && i < fText.length(); ++i) if (fText.charAt(i) == '\n') ++line;
		return new IOException("Hugin network, line " + line + ": " + msg);
	}

	private String tok() throws IOException {
		String t = next();
		if (t == null) throw error("unexpected end of file");
		return t;
	}
	/**
	 * The next token, or null at the end (only allowed between items): one of { } ( ) = ; |, a
	 * string returned with its opening quote, or a run of other characters. Commas count as space.
	 */
	private String next() throws IOException {
		while (fPos < fText.length()) {
			char c = fText.charAt(fPos);
			if (c == '%') {
				while (fPos < fText.length() && fText.charAt(fPos) != '\n') ++fPos;
			} else if (Character.isWhitespace(c) || c == ',') {
				++fPos;
			} else {
				break;
			}
		}
		if (fPos >= fText.length()) return null;
		char c = fText.charAt(fPos);
		if ("{}()=;|".indexOf(c) >= 0) {
			++fPos;
			return String.valueOf(c);
		}
		StringBuilder sb = new StringBuilder();
		if (c == '"') {
			sb.append(c);
			for (++fPos; fPos < fText.length() && (c = fText.charAt(fPos)) != '"'; ++fPos) {
				if (c == '\\' && fPos + 1 < fText.length()) c = fText.charAt(++fPos);
				sb.append(c);
			}
			if (fPos++ >= fText.length()) throw error("unterminated string");
			return sb.toString();
		}
		while (fPos < fText.length() && !Character.isWhitespace(c = fText.charAt(fPos))
				&& "{}()=;|,%\"".indexOf(c) < 0) {
			sb.append(c);
			++fPos;
		}
		return sb.toString();
	}
}

package BayesianNetworks;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for the outside library's class of the same name (package BayesianNetworks, which no
 * registry serves), written from the project's caller mark.bridge.javabayes.PrJavabayes and the
 * writer whose output it must read back, mark.reason.net.PotWriterBif. Reads BIF text:
 * <pre>
 *   network n { ... }                                     (anything inside is skipped)
 *   variable X { type discrete[2] { a b }; property ...; } (commas allowed between values)
 *   probability ( C A B ) { table v ...; }                 (as PotWriterBif writes it)
 *   probability ( C | A, B ) { (a0, b0) v1, v2; default v1, v2; table v ...; }
 * </pre>
 * with // and /* *&#47; comments and "quoted" names; other attributes (property ...;) are skipped.
 * A table lists the values row-major over (child, parents...), the child slowest and the last
 * parent fastest; a row gives the child's values for one parent configuration; default gives them
 * for every configuration no table or row gave. A probability block may come before the
 * variables it names. An undeclared variable, an unknown value, a wrong count of values, or a
 * variable with no or two probability blocks is refused with an IOException naming the line.
 * The stream's bytes are read as UTF-8 text.
 */
public class BayesNet {
	private record Tok(String text, boolean punct, int line) {}

	private static final String PUNCT = "{}()[];,|";

	private final ArrayList<Tok> fToks = new ArrayList<>();
	private int fPos;
	private final LinkedHashMap<String, ProbabilityVariable> fVars = new LinkedHashMap<>();
	private final HashMap<ProbabilityVariable, DiscreteFunction> fFunctions = new HashMap<>();

	public BayesNet(InputStream in) throws IOException {
		tokenize(in);
		// Variables in the first pass, probability blocks in the second.
		for (int pass = 0; pass < 2; pass++) {
			for (fPos = 0; fPos < fToks.size();) {
				final Tok t = next();
				if (isPunct(t, ";"))
					continue;
				if (!t.punct && t.text.equals("variable") && pass == 0)
					variable();
				else if (!t.punct && t.text.equals("probability") && pass == 1)
					probability();
				else if (!t.punct && (t.text.equals("network") || t.text.equals("variable") || t.text.equals("probability")))
					skipBlock();
				else
					throw error(t, "expected network, variable or probability, found '" + t.text + "'");
			}
		}
		for (ProbabilityVariable v : fVars.values())
			if (!fFunctions.containsKey(v))
				throw new IOException("BIF: variable '" + v.get_name() + "' has no probability block");
	}

	/** The declared variables, in file order. */
	public ProbabilityVariable[] get_probability_variables() {
		return fVars.values().toArray(new ProbabilityVariable[0]);
	}

	public DiscreteFunction get_function(ProbabilityVariable v) {
		return fFunctions.get(v);
	}

	private void variable() throws IOException {
		final Tok name = word("a variable name");
		if (fVars.containsKey(name.text))
			throw error(name, "variable '" + name.text + "' is declared twice");
		expect("{");
		String[] values = null;
		while (!isPunct(peek(), "}")) {
			final Tok t = next();
			if (!t.punct && t.text.equals("type")) {
				if (!word("discrete").text.equals("discrete"))
					throw error(t, "variable '" + name.text + "' is not of type discrete");
				expect("[");
				final Tok count = word("a value count");
				expect("]");
				expect("{");
				final ArrayList<String> vs = new ArrayList<>();
				for (Tok v = next(); !isPunct(v, "}"); v = next()) {
					if (isPunct(v, ","))
						continue;
					if (v.punct || vs.contains(v.text))
						throw error(v, "bad or repeated value '" + v.text + "' of variable '" + name.text + "'");
					vs.add(v.text);
				}
				expect(";");
				if (vs.isEmpty() || !count.text.equals(Integer.toString(vs.size())))
					throw error(count, "variable '" + name.text + "' declares " + count.text + " values but lists " + vs.size());
				values = vs.toArray(new String[0]);
			} else
				skipTo(t);
		}
		next();
		if (values == null)
			throw error(name, "variable '" + name.text + "' has no type");
		fVars.put(name.text, new ProbabilityVariable(name.text, values));
	}

	private void probability() throws IOException {
		expect("(");
		final Tok childTok = next();
		final ProbabilityVariable child = declared(childTok);
		if (isPunct(peek(), "|"))
			next();
		final ArrayList<ProbabilityVariable> parents = new ArrayList<>();
		for (Tok t = next(); !isPunct(t, ")"); t = next()) {
			if (isPunct(t, ","))
				continue;
			final ProbabilityVariable p = declared(t);
			if (p == child || parents.contains(p))
				throw error(t, "variable '" + t.text + "' is repeated in the probability of '" + child.get_name() + "'");
			parents.add(p);
		}
		if (fFunctions.containsKey(child))
			throw error(childTok, "second probability block for '" + child.get_name() + "'");
		final String what = "the probability of '" + child.get_name() + "'";
		final int nc = child.number_values();
		int np = 1;
		for (ProbabilityVariable p : parents)
			np *= p.number_values();
		final double[] values = new double[nc * np];
		final boolean[] given = new boolean[np];
		double[] dflt = null;
		expect("{");
		for (Tok t = next(); !isPunct(t, "}"); t = next()) {
			if (isPunct(t, "(")) {
				int config = 0, k = 0;
				for (Tok v = next(); !isPunct(v, ")"); v = next()) {
					if (isPunct(v, ","))
						continue;
					final ProbabilityVariable p = k < parents.size() ? parents.get(k++) : null;
					final int i = p == null || v.punct ? -1 : p.index_of_value(v.text);
					if (i < 0)
						throw error(v, p == null ? "too many parent values in a row of " + what
							: "unknown value '" + v.text + "' of variable '" + p.get_name() + "' in " + what);
					config = config * p.number_values() + i;
				}
				if (k != parents.size())
					throw error(t, "a row of " + what + " gives " + k + " of " + parents.size() + " parent values");
				final double[] row = numbers(nc, t, what);
				for (int c = 0; c < nc; c++)
					values[c * np + config] = row[c];
				given[config] = true;
			} else if (!t.punct && t.text.equals("table")) {
				System.arraycopy(numbers(nc * np, t, what), 0, values, 0, values.length);
				Arrays.fill(given, true);
			} else if (!t.punct && t.text.equals("default"))
				dflt = numbers(nc, t, what);
			else
				skipTo(t);
		}
		for (int config = 0; config < np; config++) {
			if (given[config])
				continue;
			if (dflt == null)
				throw error(childTok, what + " gives no values for parent configuration " + configName(parents, config));
			for (int c = 0; c < nc; c++)
				values[c * np + config] = dflt[c];
		}
		final DiscreteVariable[] vars = new DiscreteVariable[parents.size() + 1];
		vars[0] = child;
		for (int i = 0; i < parents.size(); i++)
			vars[i + 1] = parents.get(i);
		fFunctions.put(child, new DiscreteFunction(vars, values));
	}

	/** Reads numbers up to the next ';', commas allowed between them; there must be count. */
	private double[] numbers(int count, Tok at, String what) throws IOException {
		final ArrayList<Double> vs = new ArrayList<>();
		for (Tok t = next(); !isPunct(t, ";"); t = next()) {
			if (isPunct(t, ","))
				continue;
			try {
				vs.add(Double.parseDouble(t.text));
			} catch (NumberFormatException e) {
				throw error(t, "'" + t.text + "' in " + what + " is not a number");
			}
		}
		if (vs.size() != count)
			throw error(at, what + " gives " + vs.size() + " values where " + count + " are needed");
		final double[] rtn = new double[count];
		for (int i = 0; i < count; i++)
			rtn[i] = vs.get(i);
		return rtn;
	}

	private static String configName(ArrayList<ProbabilityVariable> parents, int config) {
		final String[] names = new String[parents.size()];
		for (int i = names.length - 1; i >= 0; i--) {
			final ProbabilityVariable p = parents.get(i);
			names[i] = p.get_values()[config % p.number_values()];
			config /= p.number_values();
		}
		return "(" + String.join(", ", names) + ")";
	}

	private ProbabilityVariable declared(Tok t) throws IOException {
		final ProbabilityVariable v = t.punct ? null : fVars.get(t.text);
		if (v == null)
			throw error(t, "undeclared variable '" + t.text + "'");
		return v;
	}

	/** Skips an attribute whose first token was t, up to its ';'. */
	private void skipTo(Tok t) throws IOException {
		if (t.punct)
			throw error(t, "unexpected '" + t.text + "'");
		while (!isPunct(next(), ";"))
			;
	}

	/** Skips to the first '{' and on to its matching '}'. */
	private void skipBlock() throws IOException {
		while (!isPunct(next(), "{"))
			;
		for (int depth = 1; depth > 0;) {
			final Tok t = next();
			depth += isPunct(t, "{") ? 1 : isPunct(t, "}") ? -1 : 0;
		}
	}

	private Tok word(String what) throws IOException {
		final Tok t = next();
		if (t.punct)
			throw error(t, "expected " + what + ", found '" + t.text + "'");
		return t;
	}

	private void expect(String punct) throws IOException {
		final Tok t = next();
		if (!isPunct(t, punct))
			throw error(t, "expected '" + punct + "', found '" + t.text + "'");
	}

	private static boolean isPunct(Tok t, String p) {
		return t.punct && t.text.equals(p);
	}

	private Tok peek() throws IOException {
		if (fPos >= fToks.size())
			throw new IOException("BIF: unexpected end of file");
		return fToks.get(fPos);
	}

	private Tok next() throws IOException {
		final Tok t = peek();
		fPos++;
		return t;
	}

	private static IOException error(Tok t, String msg) {
		return new IOException("BIF line " + t.line + ": " + msg);
	}

	private void tokenize(InputStream in) throws IOException {
		final String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		int line = 1;
		for (int i = 0; i < s.length();) {
			final char c = s.charAt(i);
			int end;
			if (s.startsWith("//", i))
				end = s.indexOf('\n', i) < 0 ? s.length() : s.indexOf('\n', i);
			else if (s.startsWith("/*", i) || c == '"') {
				end = c == '"' ? s.indexOf('"', i + 1) + 1 : s.indexOf("*/", i + 2) + 2;
				if (end < i + 2)
					throw new IOException("BIF line " + line + ": unclosed " + (c == '"' ? "quote" : "comment"));
				if (c == '"')
					fToks.add(new Tok(s.substring(i + 1, end - 1), false, line));
			} else if (Character.isWhitespace(c))
				end = i + 1;
			else if (PUNCT.indexOf(c) >= 0) {
				end = i + 1;
				fToks.add(new Tok(String.valueOf(c), true, line));
			} else {
				end = i;
				while (end < s.length() && !Character.isWhitespace(s.charAt(end)) && (PUNCT + "\"").indexOf(s.charAt(end)) < 0
						&& !s.startsWith("//", end) && !s.startsWith("/*", end))
					end++;
				fToks.add(new Tok(s.substring(i, end), false, line));
			}
			for (; i < end; i++)
				if (s.charAt(i) == '\n')
					line++;
		}
	}
}

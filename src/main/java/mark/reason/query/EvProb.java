/*
 * Pairs a partial world, a map from variables to values, with a probability, and reads and writes
 * lists of such pairs as lines of text. Ordering uses the probability alone, while equality and
 * hashing use both parts. One entry is a probability line followed by an EvWriterSimple block, and
 * a list is prefixed by its length.
 */
package mark.reason.query;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mark.inf.core.Converter;
import mark.reason.core.Instantiation;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EvProb implements Comparable {
	private HashMap<Var, Double> fPw;
	private double fProb;

	public EvProb(Map<Var, Double> pw, double prob) {
		// Copies the given map so later changes by the caller do not alter this object; a null map
		// becomes an empty world.
		fPw = pw == null ? new HashMap<Var, Double>() : new HashMap<Var, Double>(pw);
		fProb = prob;
	}

	@Override
	public int hashCode() {
		return ((Double) fProb).hashCode() + fPw.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EvProb))
			return false;
		EvProb ep = (EvProb) o;
		return fProb == ep.fProb && fPw.equals(ep.fPw);
	}

	/**
	 * Returns a read-only view, so callers cannot change the stored world through it.
	 */
	public Map<Var, Double> pw() {
		return Collections.unmodifiableMap(fPw);
	}

	public double prob() {
		return fProb;
	}

	@Override
	public int compareTo(Object obj) {
		// Compares by probability only, so two objects with different worlds and equal probability
		// compare as 0 even though equals returns false.
		return Double.compare(fProb, ((EvProb) obj).fProb);
	}

	@Override
	public String toString() {
		return fProb + " " + Instantiation.partialWorldToString(fPw);
	}

	public String writeSimple() throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(fProb);
		EvWriterSimple.INSTANCE.write(fPw, pw);
		return sw.toString();
	}

	public static String writeSimpleList(List<EvProb> evp) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The count line comes first so readSimpleList knows how many entries follow. Two entries
		// give "2", then a probability and world block, then another probability and world block.
		pw.println(evp.size());
		for (EvProb ev : evp)
			pw.print(ev.writeSimple());
		return sw.toString();
	}

	public static EvProb readSimple(BufferedReader br, Converter<Var> varConverter, List<Pot> pots) throws Exception {
		double prob = Double.parseDouble(br.readLine());
		HashMap<Var, Double> pw = EvReaderSimple.INSTANCE.read(br, varConverter);
		return new EvProb(pw, prob);
	}

	public static EvProb[] readSimpleList(BufferedReader br, Converter<Var> varConverter, List<Pot> pots)
			throws Exception {
		EvProb[] evp = new EvProb[Integer.parseInt(br.readLine())];
		for (int i = 0; i < evp.length; i++)
			evp[i] = readSimple(br, varConverter, pots);
		return evp;
	}
}

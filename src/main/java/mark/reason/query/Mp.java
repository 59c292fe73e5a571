package mark.reason.query;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.io.Util;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.struct.EoReaderSimple;
import mark.reason.struct.EoWriterSimple;

/**
 * Map variables with evidence.
 *
 */
public class Mp {
	
	/** Variables that are to be inferred. */
	public final Set<Var> fMapVars;
	
	/** Evidence. */
	public final Map<Var,Double> fEvidence;
	
	/** Constructor that copies sets and wraps them. */
	public Mp(Set<Var> mapVars, Map<Var,Double> evidence) {
		// Copying before wrapping means later changes to the caller's set or map never show up
		// here, and the fields cannot be modified through this object.
		fMapVars = Collections.unmodifiableSet(new HashSet<>(mapVars));
		fEvidence = Collections.unmodifiableMap(new HashMap<>(evidence));
	}
	
	/**
	 * Write map vars and evidence to String.
	 * @param sorder Order by with parameters that exist in both
	 * @return String representation in simple evidence format.
	 */
	public String simpleWrite(List<Var> sorder) throws Exception {
		// With a null order, this falls back to writing the map variables sorted by name.
		if(sorder==null)
			return simpleWrite();
		
		// Only map variables are kept, in the order given by sorder. Map variables missing from
		// sorder are not written, and a variable repeated in sorder is written once per
		// occurrence.
		List<Var> order=new ArrayList<>();
		for(Var var : sorder) {
			if(fMapVars.contains(var))
				order.add(var);
		}
		
		StringBuilder builder = new StringBuilder();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Evidence is written before the variables, the same order in which readSimple reads them
		// back.
		EvWriterSimple.INSTANCE.write(fEvidence, pw);
		EoWriterSimple.INSTANCE.write(order, pw);
		pw.close();
		builder.append(sw.toString());
		return builder.toString();
	}
	
	/**
	 * Write map vars and evidence to String.
	 * @return String representation in simple evidence format.
	 */
	public String simpleWrite() throws Exception {
		StringBuilder builder = new StringBuilder();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		EvWriterSimple.INSTANCE.write(fEvidence, pw);
		List<Var> vars = new ArrayList<>(fMapVars);
		// Sorting by name gives the same output for the same set, whatever the HashSet iteration
		// order.
		vars.sort(Var.NAME_COMPARATOR);
		EoWriterSimple.INSTANCE.write(vars, pw);
		pw.close();
		builder.append(sw.toString());
		return builder.toString();
	}
	
	/**
	 * Read Mp from reader. Evidence is read first, followed by the MAP variables.
	 * @param reader Reader.
	 * @param converter Converter that may add variables but not remove nor change the index of existing variables. 
	 * @param pots Potentials
	 * @return Mp created from reader.
	 * @throws Exception File reading error.
	 */
	public static Mp readSimple(BufferedReader reader, Converter<Var> converter, List<Pot> pots) throws Exception {
		// The evidence and then the map variables are read from the same reader, both with the same
		// converter, so the reader is left just after this record.
		Map<Var, Double> evidence=EvReaderSimple.INSTANCE.read(reader, converter);
		Set<Var> mapVars = new HashSet<>(EoReaderSimple.INSTANCE.read(reader, converter, true));
		return new Mp(mapVars, evidence);
	}
	
	public String toString() {
		return fMapVars + " "+fEvidence;
	}
}

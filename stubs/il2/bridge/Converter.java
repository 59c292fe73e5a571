/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.bridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import edu.ucla.belief.CPT;
import edu.ucla.belief.FiniteVariable;
import il2.model.Domain;
import il2.model.Table;
import il2.util.IntList;
import il2.util.IntMap;
import il2.util.IntSet;

/**
 * Numbers the variables given to init 0, 1, ... in list order and converts between them and
 * those numbers.
 */
public class Converter {
	private List<FiniteVariable> fVariables = new ArrayList<FiniteVariable>();
	private Map<FiniteVariable, Integer> fIndex = new HashMap<FiniteVariable, Integer>();
	private Domain fDomain = new Domain(new String[0], new int[0]);

	public void init(List<FiniteVariable> vars) {
		fVariables = new ArrayList<FiniteVariable>(vars);
		fIndex = new HashMap<FiniteVariable, Integer>();
		String[] names = new String[vars.size()];
		int[] sizes = new int[vars.size()];
		for (int i = 0; i < names.length; ++i) {
			fIndex.put(fVariables.get(i), i);
			names[i] = fVariables.get(i).getID();
			sizes[i] = fVariables.get(i).size();
		}
		fDomain = new Domain(names, sizes);
	}
	public Domain getDomain() {return fDomain;}

	public int convert(FiniteVariable var) {
		Integer i = fIndex.get(var);
		if (i == null) throw new IllegalArgumentException("Variable " + var + " was not given to init");
		return i;
	}
	public FiniteVariable convert(int var) {return fVariables.get(var);}
	/** An elimination order. */
	public IntList convert(List<? extends FiniteVariable> vars) {
		return new IntList(indexes(vars));
	}
	public IntSet convert(Set<? extends FiniteVariable> vars) {
		return new IntSet(indexes(vars));
	}
	/** Evidence: variable number to state index. */
	public IntMap convert(Map<? extends FiniteVariable, ?> evidence) {
		int[] keys = new int[evidence.size()], values = new int[evidence.size()];
		int k = 0;
		for (Map.Entry<? extends FiniteVariable, ?> e : evidence.entrySet()) {
			keys[k] = convert(e.getKey());
			values[k] = e.getKey().index(e.getValue());
			if (values[k++] < 0)
				throw new IllegalArgumentException(e.getValue() + " is not a state of " + e.getKey());
		}
		return new IntMap(keys, values);
	}
	/** The variables, in increasing number. */
	public List<FiniteVariable> convert(IntSet vars) {
		List<FiniteVariable> l = new ArrayList<FiniteVariable>();
		for (int k = 0; k < vars.size(); ++k) l.add(convert(vars.get(k)));
		return l;
	}
	/** The CPT's data (last variable fastest) laid out again with the first variable fastest. */
	public Table convert(CPT cpt) {
		List<?> vars = cpt.variables();
		double[] data = cpt.dataclone();
		int m = vars.size();
		int[] size = new int[m], index = indexes(vars);
		Table t = new Table(fDomain, new IntSet(index));
		int[] stride = new int[m];
		for (int j = 0; j < m; ++j) {
			size[j] = fDomain.size(index[j]);
			stride[j] = 1;
			for (int k = 0; t.vars().get(k) != index[j]; ++k) stride[j] *= fDomain.size(t.vars().get(k));
		}
		int[] digit = new int[m];
		for (int i = 0, pos = 0; i < data.length; ++i) {
			t.values()[pos] = data[i];
			for (int j = m - 1; j >= 0; --j) {
				pos += stride[j];
				if (++digit[j] < size[j]) break;
				pos -= size[j] * stride[j];
				digit[j] = 0;
			}
		}
		return t;
	}
	private int[] indexes(Collection<?> vars) {
		int[] ix = new int[vars.size()];
		int k = 0;
		for (Object v : vars) ix[k++] = convert((FiniteVariable) v);
		return ix;
	}
}

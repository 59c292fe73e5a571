/*
 * Parses an XML network into a list of potentials in two passes: the variables section builds a
 * name-to-variable map of discrete variables with ordered value names, then each potential element
 * is resolved against that map. Each potential's parameter count is checked against the count its
 * type requires, after which the matching potential object is built. Repeated variable names,
 * repeated values within a variable, repeated potential names and repeated variables within a
 * potential are all rejected through check. The File overload opens a buffered reader, parses
 * through the Reader overload and closes the reader afterwards.
 */
package mark.bridge.jdom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.core.Var;
import mark.reason.core.VarDiscrete;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;
import mark.reason.net.PotNoisymin;
import mark.reason.net.PotNoisyor;
import mark.reason.net.PotReader;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public enum PotReaderXml implements PotReader, CliObject {
	INSTANCE;
	/**
	 * Only tests membership and never adds, so each caller adds the item to the set itself right
	 * after a passing check.
	 */
	protected static <T> void check(T i, Set<T> s, String n) throws Exception {
		if (s.contains(i))
			throw new Exception(n + " appears more than once!");
	}
	@Override
	public ArrayList<Pot> read(Reader reader) throws Exception {
		// external entities and DTDs are never resolved
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element nw = builder.build(reader).getRootElement();
		// getChild yields null when an element is absent, so both sections must be present for the
		// loops below to run.
		Element e_vars = nw.getChild("variables");
		Element e_pots = nw.getChild("potentials");
		HashMap<String,Var> varmap = new HashMap<String,Var>();
		ArrayList<String> doms = new ArrayList<String>();
		HashSet<String> domset = new HashSet<String>();
		// variables
		{
			for (Element var : e_vars.getChildren("variable")) {
				final String name = var.getAttributeValue("name");
				check(name,varmap.keySet(),"Variable definition "+name);
				// The two value buffers are shared across variables and cleared per variable; the
				// list keeps value order while the set gives fast duplicate tests.
				doms.clear();
				domset.clear();
				for (Element dom : var.getChildren("val")) {
					final String dn = dom.getText();
					check(dn,domset,"Value "+dn+" of variable "+name);
					doms.add(dn); domset.add(dn);
				}
				varmap.put(name, new VarDiscrete(name,doms));
			}
		}
		ArrayList<Pot> pots = new ArrayList<Pot>();
		HashSet<String> potnames = new HashSet<String>();
		ArrayList<Var> pvars = new ArrayList<Var>();
		HashSet<Var> pvarset = new HashSet<Var>();
		// potentials
		{
			for (Element pnode : e_pots.getChildren("potential")) {
				// Enum.valueOf throws on a type name that is not a Pot.Type constant, and on a
				// missing type attribute.
				final Pot.Type ptype = Pot.Type.valueOf(pnode.getAttributeValue("type"));
				switch (ptype) {
					default: {
						String pname = pnode.getAttributeValue("name");
						// An empty name counts as no name, and unnamed potentials skip the
						// uniqueness check, so any number of them may appear.
						if (pname != null) {
							if (pname.equals(""))
								pname = null;
						}
						if (pname != null) {
							check(pname,potnames,"Potential name "+pname);
							potnames.add(pname);
						}
						pvars.clear();
						// numco becomes the product of the variables' domain sizes, the entry
						// count of a full table; sizes 2 and 3 give 6.
						int numco = 1;
						pvarset.clear();
						for (Element vnode : pnode.getChildren("var")) {
							final String vn = vnode.getText();
							final Var v = varmap.get(vn);
							if (v == null)
								throw new Exception("Variable "+vn+" is used but not defined!");
							check(v,pvarset,"Varible "+vn+" in potential");
							pvars.add(v); pvarset.add(v);
							switch (ptype) {
								case NOISYOR: {
									// Noisy-or accepts only binary variables.
									if (v.domainSize() != 2)
										throw new Exception("Noisyor variables must have domain size 2!");
									break;
								}
								default: break;
							}
							numco *= v.domainSize();
						}
						// Expected counts: TABLE needs numco; NOISYOR needs 2 per variable, so 3
						// variables need 6; NOISYMIN takes d, the last variable's domain size,
						// plus d times each other variable's size, so sizes 2, 3 and last 4 give 4
						// + 8 + 12 = 24. Any other type keeps -1, which no split length can equal,
						// so it throws below.
						int numpm = -1;
						switch (ptype) {
							case TABLE: numpm = numco; break;
							case NOISYOR: numpm = 2 * pvarset.size(); break;
							case NOISYMIN: {
								final int dsz = pvars.get(pvars.size()-1).domainSize();
								numpm = dsz;
								for (int i=0; i<pvars.size()-1; ++i)
									numpm += pvars.get(i).domainSize() * dsz;
								break;
							}
							default: break;
						}
						// Trimming first keeps leading whitespace from producing an empty first
						// token; the values are separated by runs of whitespace.
						final String[] mt = pnode.getChild("parameters").getText().trim().split("\\s+");
						if (numpm != mt.length)
							throw new Exception("Specified incorrect number of parameters for "+ptype.name()+" "+((pname!=null)?(pname+" "):"")+"having variables "+pvars+"!  Expected "+numpm+" parameters but got "+mt.length+" parameters.");
						final double[] mts = new double[mt.length];
						for (int i=0; i<mts.length; ++i)
							mts[i] = Double.parseDouble(mt[i]);
						switch (ptype) {
							case TABLE: {
								// Tables come from the factory; noisy-or and noisy-min are
								// constructed directly in Space.NORMAL.
								pots.add(PotFactTable.INSTANCE.gen(pname, mts, pvars));
								break;
							}
							case NOISYOR: pots.add(new PotNoisyor(Space.NORMAL, pname, mts, pvars)); break;
							case NOISYMIN: pots.add(new PotNoisymin(Space.NORMAL, pname, mts, pvars)); break;
							default: break;
						}
					}
				}
			}
		}
		return pots;
	}
	@Override
	public ArrayList<Pot> read(File file) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(file));
		// The finally block closes the reader whether parsing succeeds or throws.
		try {
			return read(br);
		} finally {
			br.close();
		}
	}
}

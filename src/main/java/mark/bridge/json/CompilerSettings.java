/*
 * Holds compilation settings for a network given by a variable converter and its potentials, and
 * fills them from a JSON object in read. The constructor sets up empty evidence, no maximize
 * variables, no variable ordering, and query maps over all source variables (sized by domain size)
 * and all potentials (sized by numPositions). read looks potentials up by name, rejects unknown
 * top-level keys, then applies each optional key: nonquery_values turns flags off for variable
 * values, query_parameters turns flags on for potential positions, evidence and maximize_variables
 * add to their collections, and at most one of variable_order or variable_ordered_partition may
 * set the ordering.
 */
package mark.bridge.json;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.io.Util;
import mark.core.math.Space;
import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.inf.core.MapSrcToPosToQueryMixed;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.query.EvReaderUtil;
import mark.reason.struct.EoGenerator;
import mark.reason.struct.EoReaderUtil;
import mark.reason.struct.EopReaderUtil;

import org.json.JSONObject;

public class CompilerSettings {
	private Converter<Var> cv;
	private List<Pot> pots;
	public Map<Var,Double> evidence;
	public List<Set<Var>> variableOrderedPartition;
	public MapSrcToPosToQueryMixed<Var> varToValToQuery;
	public MapSrcToPosToQueryMixed<Pot> potToPosToQuery;
	public Set<Var> maximizeVars;
	public CompilerSettings(Converter<Var> cv, List<Pot> pots) throws Exception {
		this.cv = cv;
		this.pots = pots;
		evidence = new HashMap<Var,Double>();
		varToValToQuery = new MapSrcToPosToQueryMixed<Var>(cv.sources(),true,(v)->{return v.domainSize();});
		potToPosToQuery = new MapSrcToPosToQueryMixed<Pot>(new HashSet(pots),false,(p)->{return p.numPositions();});
		variableOrderedPartition = null;
		maximizeVars = new HashSet<Var>();
	}
	protected final static String NONQUERY_VALUES = "nonquery_values";
	protected final static String QUERY_PARAMETERS = "query_parameters";
	protected final static String EVIDENCE = "evidence";
	protected final static String MAXIMIZE_VARIABLES = "maximize_variables";
	protected final static String VARIABLE_ORDER = "variable_order";
	protected final static String VARIABLE_ORDERED_PARTITION = "variable_ordered_partition";
	/**
	 * Expects a list of objects with exactly the string keys var and val, and returns them as name
	 * pairs in list order; EvReaderJson uses it too.
	 */
	protected static ArrayList<Pair<String,String>> varVals(Map<String,Object> map, String key) throws Exception {
		ArrayList<Pair<String,String>> out = new ArrayList<Pair<String,String>>();
		for (Map o : (List<Map>)map.get(key)) {
			JsonUtil.checkKeys(true,o.keySet(),"var","val");
			out.add(new Pair<String,String>((String)o.get("var"),(String)o.get("val")));
		}
		return out;
	}
	public void read(Reader reader, Space sa) throws Exception {
		HashMap<String,Pot> potMap = Pot.nameToPotMap(pots);
		Map<String,Object> root = new JSONObject(Util.stringFromReader(reader)).toMap();
		// Every key is optional, but any key outside this list is rejected.
		JsonUtil.checkKeys(false,root.keySet(),NONQUERY_VALUES,QUERY_PARAMETERS,EVIDENCE,MAXIMIZE_VARIABLES,VARIABLE_ORDER,VARIABLE_ORDERED_PARTITION);
		if (root.containsKey(NONQUERY_VALUES)) {
			for (Iterator<Pair<Var,Double>> it = EvReaderUtil.parseVarVals(varVals(root,NONQUERY_VALUES),cv).iterator(); it.hasNext(); ) {
				Pair<Var,Double> e = it.next();
				final Var v = e.elem0;
				// Parsed values arrive as Double and are truncated to the integer index of the
				// domain value.
				final int dv = e.elem1.intValue();
				varToValToQuery.change(v,dv,false,v.domainSize());
			}
		}
		if (root.containsKey(QUERY_PARAMETERS)) {
			for (Map o : (List<Map>)root.get(QUERY_PARAMETERS)) {
				// Each entry takes one of two forms: pot with a pos list, or pot with an inclusive
				// start and end range. The stricter checks below enforce this, since pos may not
				// appear with start or end, and without pos both start and end are required.
				JsonUtil.checkKeys(false,o.keySet(),"pot","start","end","pos");
				if (!o.containsKey("pot"))
					throw new Exception("query_parameters requires key pot");
				final String pn = (String)o.get("pot");
				if (!potMap.containsKey(pn))
					throw new Exception("Unrecognized potential "+pn);
				final Pot p = potMap.get(pn);
				if (o.containsKey("pos")) {
					JsonUtil.checkKeys(true,o.keySet(),"pot","pos");
					for (int parm : (List<Integer>)o.get("pos")) {
						// Positions must lie in [0, numPositions).
						if (parm < 0 || parm >= p.numPositions())
							throw new Exception("Unrecognized position "+parm+" for potential "+p.name());
						potToPosToQuery.change(p,parm,true,p.numPositions());
					}
				} else {
					JsonUtil.checkKeys(true,o.keySet(),"pot","start","end");
					final int b = (Integer)o.get("start");
					final int e = (Integer)o.get("end");
					// The range is inclusive at both ends, so start 1 and end 3 on a potential
					// with 5 positions marks positions 1, 2 and 3.
					if (b < 0 || b > e || e >= p.numPositions())
						throw new Exception("Bad position range ["+b+","+e+"] for potential "+p.name());
					for (int parm=(Integer)o.get("start"); parm <= e; ++parm)
						potToPosToQuery.change(p,parm,true,p.numPositions());
				}
			}
		}
		if (root.containsKey(EVIDENCE))
			EvReaderUtil.augmentAssignment(varVals(root,EVIDENCE),cv,evidence);
		if (root.containsKey(MAXIMIZE_VARIABLES)) {
			List<Var> maxerV = EoReaderUtil.variableList(MAXIMIZE_VARIABLES,(List)root.get(MAXIMIZE_VARIABLES),cv,new HashSet<Var>());
			maximizeVars.addAll(maxerV);
		}
		if (root.containsKey(VARIABLE_ORDER)) {
			// Because the ordering field is checked for null, order and partition are exclusive
			// within one object and also across repeated reads.
			if (variableOrderedPartition != null)
				throw new Exception("Specify at most one variable order or partition");
			ArrayList<Var> ar = EoReaderUtil.variableList(VARIABLE_ORDER,(List)root.get(VARIABLE_ORDER),cv,new HashSet<Var>());
			EoReaderUtil.checkAllVariables(VARIABLE_ORDER,cv,ar);
			// The order is checked against the converter's variables before
			// EoGenerator.singletonsFromPrefix turns it into a partition.
			variableOrderedPartition = EoGenerator.singletonsFromPrefix(ar);
		}
		if (root.containsKey(VARIABLE_ORDERED_PARTITION)) {
			if (variableOrderedPartition != null)
				throw new Exception("Specify at most one variable order or partition");
			variableOrderedPartition = EopReaderUtil.variableOrderedPartition(VARIABLE_ORDERED_PARTITION,(List)root.get(VARIABLE_ORDERED_PARTITION),cv);
		}
	}
}

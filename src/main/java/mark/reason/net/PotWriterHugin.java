package mark.reason.net;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Writer for Bayesian networks in the HUGIN .net format
 */
public enum PotWriterHugin implements PotWriter, CliObject {
	INSTANCE;
	
	private PotWriterHugin(){}
	
	public boolean supports(Pot.Type pt) {
		return pt == Pot.Type.TABLE;
	}
	/**
	 * Recursive helper: one nested parenthesis level per variable in p's order, with the last
	 * variable innermost; domVals[curIdx] holds the current state index. Two binary variables give
	 * "((\tp00\tp01\t)(\tp10\tp11\t));".
	 */
	private static void toDotNetHelper(StringBuilder sb, Pot p, int curIdx, int[] domVals) {
		sb.append("(");
		Var v = p.variables().get(curIdx);
		for (int i=0; i<v.domainSize();i++){
			domVals[curIdx] = i;
			if (curIdx == domVals.length-1){
				if (i == 0) sb.append("\t");// nicer formatting with the tab
				sb.append(p.getCp(domVals));
				sb.append("\t");
			}
			else {
				toDotNetHelper(sb, p,curIdx+1, domVals);
			}
		}
		// Only the outermost group ends with a semicolon.
		sb.append((curIdx==0)?");":")");
	}
	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut) throws Exception{
		// Null properties give an empty net block and no extra node properties.
		write(c,pots,wOut,null,null);
	}
	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut, String netProps, Map<Var,Map<String,String>> varProps) throws Exception {
		mark.reason.net.Util.VerifyUniqueNames(pots);
		mark.reason.net.Util.VerifyPotentialTypes(pots,this);
		ArrayList<Pot> listPots = Pot.sortFully(pots);
		String endl = mark.core.io.Util.NEWLINE;
		// netProps is inserted verbatim, so it must already carry its own line endings.
		wOut.print("net"+endl+"{"+endl+(netProps==null?"":netProps)+"}"+endl);
		// assign graphical locations as below
		int xx=0;
		for(Var dv : c.sources()){
			wOut.print("node ");
			wOut.print(dv.name());
			wOut.print(endl+"{"+endl);
			
			// print node properties
			if (varProps!= null){
				Map<String,String> kvps = varProps.get(dv);
				if (kvps!=null){
					for (String k : kvps.keySet()){
						wOut.print("\t"+k+" = \""+kvps.get(k)+"\";"+endl);
					}
				}
			}
			

			// print node (variable) states
			wOut.print("\tstates = ("); 
			for (int i=0; i<dv.domainSize(); i++){
				wOut.print("\"");
				wOut.print(dv.domainElementToString(i));
				wOut.print("\" ");
			}
			wOut.print(");"+endl);
			
			// assign location in graph
			wOut.print("\tposition = (");
			wOut.print(xx);wOut.print(" ");wOut.print(-xx);
			wOut.print(");"+endl+"\tlabel = \"");
			wOut.print(dv.name());
			wOut.print("\";"+endl+"}"+endl);
			// Nodes are placed on a diagonal: x grows by 10 per node and y is its negation.
			xx += 10;
		}
		for(Pot p : listPots){
			// print the child variable first, then its parents; the parameters keep their regular order
			Var lastVar = p.lastVariable();
			wOut.print("potential ( ");
			wOut.print(lastVar.name());
			wOut.print(" | ");
			// Stops before the final variable, which is already printed before the bar.
			for (int i=0; i<p.variables().size()-1;i++){
				wOut.print(p.variables().get(i).name());
				wOut.print(" ");
			}
			wOut.print(")"+endl+"{"+endl+"\tdata = ");
			StringBuilder sb = new StringBuilder();
			toDotNetHelper(sb, p, 0, new int[p.variables().size()]);
			// put each parenthesized group of parameters on its own line
			wOut.print(sb.toString().replaceAll("\\)\\(", ")"+endl+"\t\t("));
			wOut.print(endl+"}"+endl);
		}
	}
} // eof enum PotWriterHugin

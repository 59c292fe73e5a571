/*
 * Writes table potentials as a BIF network: after checking that potential names are unique and
 * every type is supported, it sorts the potentials, prints a network header, one variable block
 * per converter source with its domain size and value names, then one probability block per
 * potential.
 */
package mark.reason.net;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Writer for Bayesian networks in bif (Bayesian Interchange Format)
 */
public enum PotWriterBif implements PotWriter, CliObject {
	INSTANCE;
	
	private PotWriterBif(){}
	
	public boolean supports(Pot.Type pt) {
		return pt == Pot.Type.TABLE;
	}

	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut) throws Exception{
		write(c,pots,wOut,null);
	}
	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut, String networkName) throws Exception {
		mark.reason.net.Util.VerifyUniqueNames(pots);
		mark.reason.net.Util.VerifyPotentialTypes(pots,this);
		ArrayList<Pot> listPots = Pot.sortFully(pots);
		// Output layout
		//  network <name> {}
		//  variable <name> {
		//    type discrete[ value count ] { <value1> <value2> ... };
		//  }
		//  probability ( child parent1 parent2 ) {
		//    table value value value value;
		//  } 
    if(networkName == null) networkName = "net";
		wOut.println("network "+networkName+" {}");
		for(Var v : c.sources()){
			wOut.println("variable "+v.name()+" {");
			wOut.println("  type discrete["+v.domainNames().size()+"] { "+mark.core.text.Util.join(" ",v.domainNames())+" };");
			wOut.println("}");
		}
		for(Pot p : listPots){
			LinkedList<Var> vl = new LinkedList<Var>(p.variables());
			// Rotates the last variable to the front, e.g. [a, b, c] becomes [c, a, b], to match
			// the child-before-parents layout above.
			vl.addFirst(vl.removeLast());
			Scope s = new Scope(vl);
			// Reorders the parameter copy to the rotated scope so the table values line up with
			// the printed variable order.
			double[] rearParams = CoreUtil.rearrangeParameters(p,p.parametersClone(),s);
			wOut.println("probability ( "+mark.core.text.Util.join(" ",vl)+" ) {");
			wOut.println("  table "+mark.core.text.Util.join(" ",rearParams)+";");
			wOut.println("}");
		}
	}
} // eof enum PotWriterBif

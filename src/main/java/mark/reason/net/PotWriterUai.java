package mark.reason.net;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Io for Markov random fields based on UAI file format
 */
public enum PotWriterUai implements PotWriter, CliObject {
	INSTANCE;
	
	private PotWriterUai(){}
	
	public boolean supports(Pot.Type pt) {
		return pt == Pot.Type.TABLE;
	}

	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut) throws Exception {
		mark.reason.net.Util.VerifyUniqueNames(pots);
		mark.reason.net.Util.VerifyPotentialTypes(pots,this);
		ArrayList<Pot> listPots = Pot.sortFully(pots);
		// MARKOV
		// <vars>
		// <domain sizes>
		// <group count>
		// <scope size> <scope variable indices>, one line per scope
		// <parameter count> <parameters>, one block per scope
		wOut.println("MARKOV");
		wOut.println(c.length());
		for(Var dv : c.sources()){
			// No space before the source equal to c.src(0), so the domain sizes form a
			// single-space-separated line.
			if (dv != c.src(0)) wOut.print(" "); 
			wOut.print(dv.domainSize());
		}
		wOut.println();
		wOut.println(listPots.size());
		for(Pot p : listPots){
			if (!(p instanceof PotTable))
				throw new Exception ("Unsupported potential type!");
			wOut.print(p.variables().size());
			for(Var dv : p.variables()){
				// Indices come from the converter, so every variable of every potential must be
				// known to c.
				wOut.print(" "+c.index(dv));
			}
			wOut.println();
			
		}
		wOut.println();
		for(Pot p : listPots){
			// Parameters are listed by flat position, in the order getCp(int) defines, after a
			// line holding their count.
			wOut.println(p.numPositions());
			wOut.print(" ");
			for(int i=0;i<p.numPositions();i++){
				wOut.print(" "+p.getCp(i));
			}
			wOut.println();
			wOut.println();
		}
	}
}

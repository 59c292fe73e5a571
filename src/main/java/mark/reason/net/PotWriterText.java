package mark.reason.net;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Main purpose is to print potentials as they would appear concisely in the same textfiles that define them
 * as opposed to the full representation for an entire network in a flat file required by other network representations
 */
public enum PotWriterText implements PotWriter, CliObject {
	INSTANCE;
	
	private PotWriterText(){}
	
	public boolean supports(Pot.Type pt) {
		return pt == Pot.Type.TABLE;
	}
	
	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut) throws Exception{
		mark.reason.net.Util.VerifyUniqueNames(pots);
		mark.reason.net.Util.VerifyPotentialTypes(pots,this);
		ArrayList<Pot> listPots = Pot.sortFully(pots);
		// Skips the separator before the first potential, so potentials are separated by exactly
		// one blank line, with none leading or trailing.
		boolean fBlankLine = true;
		for(Pot p : listPots){
			if (fBlankLine) fBlankLine = false;
			else wOut.println();
			wOut.println(p.toCanonicalString());
		}
	}
} // eof enum PotWriterText

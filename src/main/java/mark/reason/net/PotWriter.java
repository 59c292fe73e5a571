/*
 * Interface for writers that emit potentials of the types they support, labelling variables
 * through a converter.
 */
package mark.reason.net;

import java.io.PrintWriter;
import java.util.List;

import mark.inf.core.Converter;
import mark.reason.core.Var;

/** Writes potentials
 * 
 */
public interface PotWriter
	{

	boolean supports (final Pot.Type type);

	void write (Converter<Var> varToLabel, List<Pot> potentials, PrintWriter to) throws Exception;
	
	}

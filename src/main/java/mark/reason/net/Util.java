/*
 * Checks run by the writers before output; each throws a plain Exception at the first failing
 * potential.
 */
package mark.reason.net;

import java.util.HashSet;
import java.util.List;

public class Util {
	public static void VerifyUniqueNames(List<Pot> pots) throws Exception {
		HashSet<String> names = new HashSet<String>();
		// Unnamed potentials are skipped, so several may share a null name.
		for (Pot p : pots)
			if (p.name() != null){
				if (names.contains(p.name()))
					throw new Exception ("Potential name "+p.name()+" is not unique!");
				names.add(p.name());
			}
	}
	public static void VerifyPotentialTypes(List<Pot> pots, PotWriter pw) throws Exception {
		for (Pot p : pots)
			if (!pw.supports(p.type()))
				throw new Exception ("Potential type "+p.type()+" not supported");
	}
}

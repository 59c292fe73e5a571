/*
 * Leaves a network untouched: filter returns the very same network instance rather than a copy.
 */
package mark.reason.flt;

import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.net.Network;
import mark.reason.net.PotFact;

public enum FltIdentity implements Flt, CliObject {
	INSTANCE;

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return n;
	}
}

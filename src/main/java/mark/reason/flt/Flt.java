package mark.reason.flt;

import java.util.Random;

import mark.core.math.Space;
import mark.reason.net.Network;
import mark.reason.net.PotFact;

/** A flt is a function that transforms a network into another network. */
public interface Flt {
	/**
	 * Implementations may return the input network itself, as FltIdentity does.
	 */
	Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception;
}

package mark.reason.core;

import java.util.Map;

/** A partial world processor. */
public interface Pwp {

	/**
	 * Processes doubleEvidence, a mapping from some variables to values in their domain.
	 */
	void process(Map<Var,Double> doubleEvidence) throws Exception;
}

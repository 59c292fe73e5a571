package mark.bridge.json;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JsonUtil {
	/** Check keys
	 * @param expectAll if true then throw an exception if some of the keys are missing.
	 * @param keys set with the string keys.
	 * @param okayKey list of keys that should be okay.
	*/
	public static void checkKeys(boolean expectAll, Set<String> keys, String... okayKey) throws Exception {
		final HashSet<String> okaySet = new HashSet<String>(Arrays.asList(okayKey));
		for (String k : keys) {
			if (!okaySet.contains(k))
				throw new Exception("Unrecognized key "+k);
		}
		if (expectAll && keys.size() != okaySet.size()) {
			okaySet.removeAll(keys);
			throw new Exception("Missing key(s) "+okaySet);
		}
	}
}

package mark.inf.ac;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import mark.inf.core.LitMap;

/**
 * Interface for the componenets that print out the AC to various formats.
 */
public interface AcWriter {
	/**
	 * Some classes implement this to format the numbers and get additional
	 * information that only the client could supply.
	 * 
	 * @param <V>
	 *            The type representing the variable.
	 * @param <T>
	 *            The type representing the tag of the variable.
	 */
	public static interface Mapper<V, T> {

		/** The name to write with the AC. */
		String name();

		/** Whether to use simple parameters. */
		boolean simpleParameters();

		/** Whether to use evidence or no evidence. */
		boolean evidence();

		/** The literal map associated with the map. */
		LitMap<V, T> lm();

		/**
		 * Get the string representation of a domain element using the underlying
		 * domain and the instance value.
		 */
		String domainElementToString(V domain, int instance);

		/**
		 * Get the variable instantiation associated with a tag and an instance
		 * number.
		 * 
		 * @param tag
		 *            The tag we're getting an instantiation for.
		 */
		Map<V, Double> mapInstantiation(T tag, int instance);

		/** The variables associated with the tag. */
		List<V> variables(T tag);

		/**
		 * Given the tag, return the last variable to be computed.
		 */
		V lastVariable(T tag);
	}

	/**
	 * Annotate the AC with the variable information, writing it to a text stream.
	 */
	<V, T> void write(Ac ac, Mapper<V, T> mapper, PrintWriter writer)
	    throws Exception;

}

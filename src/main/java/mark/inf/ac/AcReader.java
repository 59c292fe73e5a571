package mark.inf.ac;

import java.io.File;
import java.io.Reader;

import mark.core.math.Space;
import mark.inf.core.LitMap;

/**
 * Interface for reader objects for ACs.
 */
public interface AcReader {

	/**
	 * Read a AC from the specific source into an AC.
	 * 
	 * @param source
	 *            The source of the data to read.
	 * @param litMap
	 *            The literal map to associate with the AC.
	 * @param space
	 *            The type of space the AC should be.
	 * @param allocateInferenceDataStructures
	 *            Passed through to the created AC.
	 * @throws Exception
	 *             Thrown for serious read errors.
	 */
	public <V, T> Ac read(Reader source, LitMap<V, T> litMap, Space space,
	    boolean allocateInferenceDataStructures) throws Exception;

	/**
	 * Pass-through for convenience.
	 * 
	 * @see #read(Reader, LitMap, Space, boolean)
	 */
	public <V, T> Ac read(File source, LitMap<V, T> litMap, Space space,
	    boolean allocateInferenceDataStructures) throws Exception;

}

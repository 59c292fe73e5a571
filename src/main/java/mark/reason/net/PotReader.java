/*
 * Interface for sources that produce a list of potentials from a reader or a file.
 */
package mark.reason.net;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;

/** Reads potentials
 * 
 */
public interface PotReader
	{

	ArrayList<Pot> read (Reader filename) throws Exception;

	ArrayList<Pot> read (File filename) throws Exception;

	}

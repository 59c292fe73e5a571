/*
 * Contract for parsing evidence into a map from variables to values, from either a Reader or a
 * File, with names resolved through varConverter.
 */
package mark.reason.query;

import java.io.File;
import java.io.Reader;
import java.util.HashMap;

import mark.inf.core.Converter;
import mark.reason.core.Var;

public interface EvReader {
	public HashMap<Var, Double> read(Reader reader, Converter<Var> varConverter) throws Exception;

	public HashMap<Var, Double> read(File file, Converter<Var> varConverter) throws Exception;
}

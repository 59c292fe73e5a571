/*
 * Reads evidence from a JSON object whose only key, evidence, holds a list of var and val entries,
 * and parses them against the converter into a variable-to-value map. The File overload delegates
 * to the Reader overload.
 */
package mark.bridge.json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import mark.core.io.Util;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.query.EvReader;
import mark.reason.query.EvReaderUtil;

import org.json.JSONObject;

/** read evidence from json. */
public enum EvReaderJson implements EvReader {
	INSTANCE;
	@Override
	public HashMap<Var,Double> read(Reader reader, Converter<Var> cv) throws Exception {
		if (reader.getClass() != BufferedReader.class)
			reader = new BufferedReader(reader);
		Map<String,Object> root = new JSONObject(Util.stringFromReader(reader)).toMap();
		JsonUtil.checkKeys(true,root.keySet(),"evidence");
		// Reusing CompilerSettings.varVals means each entry needs exactly the keys var and val.
		return EvReaderUtil.parseAssignment(CompilerSettings.varVals(root,"evidence"),cv);
	}
	@Override
	public HashMap<Var,Double> read(File file, Converter<Var> cv) throws Exception {
		return read(new FileReader(file),cv);
	}
}

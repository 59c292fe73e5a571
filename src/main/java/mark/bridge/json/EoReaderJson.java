/*
 * Reads a variable order from a JSON object whose only key, variables, holds a list resolved
 * against the converter into an ordered variable list. When allOkay is false, the list is also
 * checked against the converter's full variable set. The File overload delegates to the Reader
 * overload.
 */
package mark.bridge.json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mark.core.io.Util;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.struct.EoReader;
import mark.reason.struct.EoReaderUtil;

import org.json.JSONObject;

/** read a variable order from json. */
public enum EoReaderJson implements EoReader {
	INSTANCE;
	@Override
	public ArrayList<Var> read(Reader reader, Converter<Var> cv, boolean allOkay) throws Exception {
		// Only a reader whose exact class is BufferedReader is used as is; any other reader,
		// including a BufferedReader subclass, is wrapped before its whole text is read.
		if (reader.getClass() != BufferedReader.class)
			reader = new BufferedReader(reader);
		Map<String,Object> root = new JSONObject(Util.stringFromReader(reader)).toMap();
		JsonUtil.checkKeys(true,root.keySet(),"variables");
		ArrayList<Var> variableL = EoReaderUtil.variableList("variables",(List)root.get("variables"),cv,new HashSet<Var>());
		if (!allOkay)
			EoReaderUtil.checkAllVariables("variables",cv,variableL);
		return variableL;
	}
	@Override
	public ArrayList<Var> read(File file, Converter<Var> cv, boolean allOkay) throws Exception {
		return read(new FileReader(file),cv,allOkay);
	}
}

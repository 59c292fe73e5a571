/*
 * Reads a variable order written as one name per line and ended by a line holding only a dot, then
 * maps the names to variables. The File overload opens the file, hands it to the Reader overload
 * and closes it afterwards.
 */
package mark.reason.struct;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;

public enum EoReaderSimple implements EoReader, CliObject {

  INSTANCE;

  @Override
  public ArrayList<Var> read(Reader rInput, Converter<Var> rConversion, boolean rForgiving)
      throws Exception {
    BufferedReader reader;
    // Wraps the input unless its class is exactly BufferedReader, so a subclass of BufferedReader
    // is wrapped again.
    if (rInput.getClass() != BufferedReader.class) {
      reader = new BufferedReader(rInput);
    } else {
      reader = (BufferedReader)rInput;
    }
    ArrayList<String> list = new ArrayList<String>();
    while (true) {
      String raw = reader.readLine();
      // If input runs out before the terminator, the read fails, so an empty stream is an error.
      if (raw == null) {
        throw new EOFException("variable list ends without a line holding only \".\"");
      }
      // Surrounding whitespace is dropped, so a blank line is passed on as an empty name.
      String line = raw.trim();
      if (line.equals(".")) {
        break;
      } else {
        list.add(line);
      }
    }
    ArrayList<Var> vlist =
        EoReaderUtil.variableList("variable list", list, rConversion, new HashSet<Var>());
    if (!rForgiving) {
      EoReaderUtil.checkAllVariables("variable list", rConversion, vlist);
    }
    return vlist;
  }

  @Override
  public ArrayList<Var> read(File rFile, Converter<Var> rConversion, boolean rForgiving)
      throws Exception {
    FileReader fileReader = new FileReader(rFile);
    try {
      return read(fileReader, rConversion, rForgiving);
    } finally {
      fileReader.close();
    }
  }

}

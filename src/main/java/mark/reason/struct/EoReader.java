/*
 * Declares reading an ordered list of variables from a Reader or a File, with each name resolved
 * through a Converter.
 */
package mark.reason.struct;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;

import mark.inf.core.Converter;
import mark.reason.core.Var;

public interface EoReader {

  public ArrayList<Var> read(Reader rIn, Converter<Var> rConversion, boolean rForgiving)
      throws Exception;

  public ArrayList<Var> read(File rFile, Converter<Var> rConversion, boolean rForgiving)
      throws Exception;

}

/*
 * Declares reading an ordered list of variable sets from a Reader or a File, with names resolved
 * through a Converter.
 */
package mark.reason.struct;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Set;

import mark.inf.core.Converter;
import mark.reason.core.Var;

public interface EopReader {

  public ArrayList<Set<Var>> read(Reader rInput, Converter<Var> rConversion) throws Exception;

  public ArrayList<Set<Var>> read(File rFile, Converter<Var> rConversion) throws Exception;

}

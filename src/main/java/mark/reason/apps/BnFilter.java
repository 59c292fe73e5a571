/*
 * Reads a network of potentials from a file, optionally normalizing them, runs it through a filter
 * chosen by name, and writes the filtered network to a second file. Usage entries are registered
 * first, then each option is extracted, and the two file names come last.
 */
package mark.reason.apps;

import java.util.ArrayList;
import java.util.Random;

import mark.bridge.fm.PotDirectory;
import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.ArgUtil;
import mark.core.shell.CliUtil;
import mark.reason.flt.Flt;
import mark.reason.flt.FltIdentity;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.net.PotFactTable;

/**
 * Reads a network, applies a filter to it and writes the result.
  */

public class BnFilter {

  /**
   * Do it!
   * @param args command line args
   */
  @SuppressWarnings({"ProhibitedExceptionDeclared", "ProhibitedExceptionThrown"})
  public static void main(String[] args) throws Exception {
    ArgHelper help = new ArgHelper(args, BnFilter.class);
    help.augmentUsage(ArgUtil.randUsage("-seed"), false);
    help.augmentUsage("-normalize", false);
    help.augmentUsage("-f <filter>", false);
    help.augmentUsage("-space <space>", false);
    help.augmentUsage("-potFact <potFact>", false);
    help.augmentUsage("<inputBn>", true);
    help.augmentUsage("<outputBn>"    , true);

    // Parse ***************************************************/
    Random rand = ArgUtil.extractRand(help, "-seed", false, null);
    boolean normalize = help.extractMatched("-normalize");
    String filterName = help.extractMatchedPlusOne("-f", false);
    // Space.NORMAL and PotFactTable.INSTANCE are the defaults. A name given on the command line is
    // built by CliUtil.cli1, and its result must cast to the expected type.
    Space space = Space.NORMAL;
    String spaceName = help.extractMatchedPlusOne("-space", false);
    if (spaceName != null)
      space = (Space) CliUtil.cli1(spaceName);
    PotFact potFact = PotFactTable.INSTANCE;
    String potFactName = help.extractMatchedPlusOne("-potFact", false);
    if (potFactName != null)
      potFact = (PotFact) CliUtil.cli1(potFactName);
    // The input path and then the output path are extracted after all the options.
    String inFile = help.extractFirst(true);
    String outFile = help.extractFirst(true);
    help.verifyEmpty();

    // Do it! *******************************************************/
    Flt filter;
    // With no -f option, FltIdentity is used.
    if (filterName == null)
      filter = FltIdentity.INSTANCE;
    else
      filter = (Flt) CliUtil.cli1(filterName);
    ArrayList<Pot> pots;
    pots = PotDirectory.readFromFile(inFile, normalize);
    // The random source, space and potential factory all go to the filter, and the file is written
    // from the returned network's converter and pots.
    Network net = filter.filter(rand, space, potFact, new Network(pots));
    PotDirectory.writeToFile(net.converter, net.pots, outFile);
  }
}

/*
 * Compiles a list of potentials into an arithmetic circuit by encoding them as CNF, writing the
 * CNF and helper files, and running the external c2d executable on them. The setters store options
 * in fields, and compile reads those fields. compile encodes with the chosen scheme and may
 * simplify by unit resolution. It then writes .cnf, an optional .dtree, .pmap and .bmap files
 * under outputFilenamePrefix, may run a c2d simplify pass, runs c2d, and reads the produced .ac
 * file back. The running process and the files to delete are held in volatile fields shared with
 * cleanup, which runs both from a finally block and from a shutdown hook registered only for the
 * duration of compile.
 */
package mark.reason.ac;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import mark.core.io.Pipe;
import mark.core.math.Space;
import mark.core.rdag.Dtree;
import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.inf.ac.Ac;
import mark.inf.ac.AcReaderC2d;
import mark.inf.cnf.Cnf;
import mark.inf.cnf.CnfBuilder;
import mark.inf.cnf.CnfWriterDimacs;
import mark.inf.core.Converter;
import mark.inf.core.LitMap;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.struct.DtGenerator;
import mark.reason.struct.DtreeClauseUtils;

/**
 * Compiler implementation that interfaces with c2d.
 * <p>
 * The c2d compiler is located using the "ACEC2D" system property.
 */
public class CompilerC2d extends Compiler {

   /** Methods that can be used to generate dtrees compatible with c2d. */
   public static enum DtMethod {
      /** Default Dtree generation method using a clause-based min-fill heuristic. */
      CLAUSE_MINFILL,
      /** Dtree generation method that uses hypergraph partitioning. */
      HYPERGRAPH,
      /** Dtree generation method that provides the user with the opportunity to specify whatever Dtree generator
       * desired. */
      GENERATOR,
   }

   /**
    * When true, compile writes every input file and prints the c2d command instead of running it;
    * setMostC2dParameters rejects this together with ac output.
    */
   private boolean fEncodeOnly = false;
   /**
    * When false, each intermediate filename is added to fFilenamesToDelete as it is chosen, so
    * cleanup removes it.
    */
   private boolean fRetainFiles = false;
   private Es fEncodingScheme = EsQm.CD06;
   private boolean fSimplifyEncoding = true;
   /**
    * When true, a separate c2d -simplify pass replaces the .cnf file before compilation, and the
    * executable must exist even in encode-only mode.
    */
   private boolean fSimplifyC2d = false;
   /**
    * Only matters when the encoding scheme uses minimization; true leaves -suppress_ane off the
    * c2d command.
    */
   private boolean fInhibitSuppressAne = false;
   /**
    * Passed to the encoding scheme; the resulting eclause count is handed to the DIMACS writer.
    */
   private boolean fGenerateEclauses = true;
   /**
    * Passed negated to the DIMACS writer as its second argument.
    */
   private boolean fIncludeTimestamp = false;
   /**
    * The three dtree fields are kept consistent by the setters: the count is -1 unless HYPERGRAPH
    * is selected, and the generator is null unless GENERATOR is selected.
    */
   private DtMethod fDtMethod = DtMethod.CLAUSE_MINFILL;
   private int fDtHypergraphCount = -1;
   private DtGenerator fDtGenerator = null;
   private boolean fOutputNeedCnf = false;
   private boolean fOutputNeedDtree = false;
   /**
    * Reset to null at the start of each compile and filled only when outputNeedCnf is true, so it
    * reflects the last compile alone.
    */
   private Cnf fCnf = null;
   /**
    * Filled only when the GENERATOR method is used and outputNeedDtree is true; the other methods
    * let c2d build its own dtree.
    */
   private Dtree<Integer> fDtree = null;

   /** Gives the encodeOnly option. */
   public boolean encodeOnly() {
      return fEncodeOnly;
   }

   /** Gives the retainFiles option. */
   public boolean retainFiles() {
      return fRetainFiles;
   }

   /** Encoding scheme used before passing to c2d. */
   public Es encodingScheme() {
      return fEncodingScheme;
   }

   /** Gives the simplifyEncoding option. */
   public boolean simplifyEncoding() {
      return fSimplifyEncoding;
   }

   /** Gives simplifyC2d option to be passed to c2d. */
   public boolean simplifyC2d() {
      return fSimplifyC2d;
   }

   /** Gives inhibitSuppressAne option to be passed to c2d. */
   public boolean inhibitSuppressAne() {
      return fInhibitSuppressAne;
   }

   /** Gives the generateEclauses option. */
   public boolean generateEclauses() {
      return fGenerateEclauses;
   }

   /** Gives the includeTimestamp option. */
   public boolean includeTimestamp() {
      return fIncludeTimestamp;
   }

   /**
    * Returns true when {@link #compile} method is to return CNF used for compilation. Default setting is
    * <code>false</code>.
    */
   public boolean outputNeedCnf() {
      return fOutputNeedCnf;
   }

   /**
    * Returns true when {@link #compile} method is to return Dtree used for compilation. Default setting is
    * <code>false</code>.
    */
   public boolean outputNeedDtree() {
      return fOutputNeedDtree;
   }

   /** Dtree generation method to be used. */
   public DtMethod dtMethod() {
      return fDtMethod;
   }

   /** Hypergraph partitioning count used for dtree generation when {@link #dtMethod} is DtMethod.HYPERGRAPH. */
   public int dtHypergraphCount() {
      return fDtHypergraphCount;
   }

   /**
    * Dtree generator used for dtree generation when {@link #dtMethod} is {@link DtMethod#GENERATOR}.
    * @see #setDtGenerator
    */
   public DtGenerator dtGenerator() {
      return fDtGenerator;
   }

   /** Note: Can contain null when {@link #outputNeedCnf} is <code>false</code>. */
   public Cnf cnf() {
      return fCnf;
   }

   /** Note: Can contain null when {@link #outputNeedDtree} is <code>false</code>. */
   public Dtree<Integer> dtree() {
      return fDtree;
   }

   /** Sets all parameters that might be used for controlling c2d options. */
   public void setMostC2dParameters(
      boolean encodeOnly,
      boolean retainFiles,
      Es encodingScheme,
      boolean simplifyEncoding,
      boolean simplifyC2D,
      boolean inhibitSuppressAne,
      boolean generateEclauses,
      boolean includeTimestamp,
      boolean outputNeedCnf,
      boolean outputNeedDtree) throws Exception {
      fEncodeOnly = encodeOnly;
      fRetainFiles = retainFiles;
      fEncodingScheme = encodingScheme;
      fSimplifyEncoding = simplifyEncoding;
      fSimplifyC2d = simplifyC2D;
      fInhibitSuppressAne = inhibitSuppressAne;
      fGenerateEclauses = generateEclauses;
      fIncludeTimestamp = includeTimestamp;
      fOutputNeedCnf = outputNeedCnf;
      fOutputNeedDtree = outputNeedDtree;
      // The fields are already assigned when this check throws, so the rejected values stay in
      // place. Encode-only never runs c2d, so no .ac file would exist to read or return.
      if (outputNeedAc() || outputNeedAcFile()) {
         if (fEncodeOnly) {
            throw new Exception("Cannot provide ac when only encoding!");
         }
      }
   }

   /** Sets Dtree generation method to the default clause-based min-fill of {@link DtMethod#CLAUSE_MINFILL}. */
   public void setDtClauseMinfill() {
      fDtMethod = DtMethod.CLAUSE_MINFILL;
      fDtHypergraphCount = -1;
      fDtGenerator = null;
   }

   /** Sets Dtree generation method to hypergraph partitioning of {@link DtMethod#HYPERGRAPH}. */
   public void setDtHypergraphPartitioning(int dtHypergraphCount) {
      // The count is passed to c2d as the -dt_count argument.
      this.fDtMethod = DtMethod.HYPERGRAPH;
      this.fDtHypergraphCount = dtHypergraphCount;
      this.fDtGenerator = null;
   }

   /** Sets Dtree generator to {@link DtMethod#GENERATOR}. */
   public void setDtGenerator(DtGenerator dtGenerator) {
      // The generator is handed to DtreeClauseUtils.clauseDtree, whose result is written to the
      // .dtree file and passed to c2d with -dt_in.
      this.fDtMethod = DtMethod.GENERATOR;
      this.fDtHypergraphCount = -1;
      this.fDtGenerator = dtGenerator;
   }

   /**
    * Builds a DIMACS comment header of statistics and writes the CNF in DIMACS form. A potential
    * with no variables counts as a constant, one with exactly one variable as a root, and a root
    * whose probabilities are all zero or one under encodeOp also as a zero-one root. For example,
    * potentials over {}, {A} and {A,B} give 3 potentials, 1 constant and 1 root.
    */
   private static void writeCnf(
      Space.EncodeOp encodeOp,
      String testComment,
      boolean includeTimestamp,
      List<Pot> pre,
      Cnf cnf,
      int numEclauses,
      String cnfFileName) throws Exception {
      StringBuilder comment = new StringBuilder();
      comment.append(testComment);
      comment.append(mark.core.io.Util.NEWLINE);
      int numLiterals = cnf.numOccurrencesOfLiterals();
      int numRoots = 0, numConstants = 0, numZeroOneRoots = 0;
      for (Pot potential : pre) {
         int numVariables = potential.variables().size();
         if (numVariables == 0) {
            ++numConstants;
         } else if (numVariables == 1) {
            ++numRoots;
            if (potential.allProbabilitiesZeroOrOne(encodeOp)) {
               ++numZeroOneRoots;
            }
         }
      }
      // Each statistics line starts with "c" so it remains a DIMACS comment line.
      comment.append("c");
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c Following are a few statistics:");
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c");
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c     Number of potentials               : " + +pre.size());
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c     Number of constant potentials      : " + +numConstants);
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c     Number of root potentials          : " + +numRoots);
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c     Number of zero-one root potentials : " + +numZeroOneRoots);
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c     Number of literals                 : " + +numLiterals);
      comment.append(mark.core.io.Util.NEWLINE);
      comment.append("c");
      PrintWriter cnfWriter = new PrintWriter(cnfFileName);
      CnfWriterDimacs.INSTANCE.write(cnf, !includeTimestamp, comment.toString(), null, numEclauses, null, null, cnfWriter);
      cnfWriter.close();
   }

   /**
    * Writes the positive parameters and constants of the literal map; when the scheme uses
    * minimization, this file is given to c2d after -determined.
    */
   private static void writePmap(
      LitMap<Var, Pot> pmapInfo,
      String pmapFileName) throws Exception {
      PrintWriter pmapWriter = new PrintWriter(new BufferedWriter(new FileWriter(pmapFileName)));
      LitMap.writeLitFile(pmapInfo.positiveParametersAndConstants(), pmapWriter);
      pmapWriter.close();
   }

   /**
    * Writes the binary indicator variables of the literal map to the given file.
    */
   private static void writeBmap(
      LitMap<Var, Pot> bmapInfo,
      String bmapFileName) throws Exception {
      PrintWriter bmapWriter = new PrintWriter(new BufferedWriter(new FileWriter(bmapFileName)));
      LitMap.writeLitFile(bmapInfo.binaryIndicatorVars(), bmapWriter);
      bmapWriter.close();
   }

   /**
    * Volatile because the shutdown hook thread reads these in cleanup while compile updates them.
    */
   private volatile Process fProcess;
   private volatile List<String> fFilenamesToDelete;

   /**
    * Logs and runs the command, sends its output to outputStream only in verbose mode, and waits
    * for it to end. A nonzero exit code raises an exception. fProcess is cleared on both paths so
    * that cleanup does not destroy a process that has already ended.
    */
   private void exec(
      String prefix,
      String[] cmd) throws Exception {
      message(prefix + " : " + Util.cmdToString(cmd));
      // The cnf and cnfBuilder references are dropped before any exec call, so their memory can be
      // reclaimed by this collection before the child process starts.
      System.gc();
      fProcess = Runtime.getRuntime().exec(cmd);
      Pipe.routeOutputToPrintStreamAndWait(fProcess, outputVerbose() ? outputStream() : null);
      if (fProcess.exitValue() != 0) {
         Process p = fProcess;
         fProcess = null;
         throw new Exception(prefix + " failed with exit code " + p.exitValue() + "!");
      }
      fProcess = null;
   }

   /**
    * Destroys a still-running c2d process and deletes each listed file; it runs from the finally
    * block of compile and from the shutdown hook.
    */
   private void cleanup() {
      if (fProcess != null) {
         fProcess.destroy();
      }
      for (String filename : fFilenamesToDelete) {
         mark.core.io.Util.deleteWarningIfExists(filename);
      }
   }

   @Override
   public Output compile(
      Converter<Var> converter,
      List<Pot> pre) throws Exception {
      Timer compilerC2dTimer = new Timer();
      compilerC2dTimer.start();
      message("Initializing c2d compiler...");
      fCnf = null;
      fDtree = null;
      Info info = new Info();
      // extract system properties
      String c2dExecutable = System.getProperty("ACEC2D");
      // Only encode-only mode without the simplify pass never runs c2d; there a missing property
      // falls back to the name "c2d", which only appears in the printed command. Every other mode
      // needs the property to name an existing file.
      if (!fSimplifyC2d && fEncodeOnly) {
         if (c2dExecutable == null) {
            c2dExecutable = "c2d";
         }
      } else {
         if (c2dExecutable == null) {
            throw new Exception("The java property \"ACEC2D\" is not defined!");
         }
         if (!(new File(c2dExecutable).exists())) {
            throw new Exception("Cannot find c2d executable named \"" + c2dExecutable + "\"!");
         }
      }
      fProcess = null;
      // The list is created before the hook is registered, so cleanup in the hook never iterates a
      // stale or null list. The copy-on-write list lets the hook iterate while compile adds names.
      fFilenamesToDelete = new CopyOnWriteArrayList<String>();
      Thread hook = new Thread() {
         @Override
         public void run() {
            cleanup();
         }
      };
      Runtime.getRuntime().addShutdownHook(hook);
      String cnfFileName, dtreeFileName, pmapFileName, bmapFileName;
      info.add("compilerC2dInitSeconds", "CompilerC2D Initialization Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
      try {
         message("Encoding...");
         // Thread.interrupted clears the flag and aborts here; the finally block still deletes
         // files and removes the hook. The same check is repeated between every later stage.
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }
         CnfBuilder cnfBuilder = fEncodingScheme.encode(
            random(), varToElimOp().map(),
            converter, pre, fGenerateEclauses, this
         );
         info.add("encodeSeconds", "Encode Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         if (fSimplifyEncoding) {
            message("Simplifying...");
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            HashSet<Integer> learnedLiterals = new HashSet<Integer>();
            // Unit resolution records the literals it learns. They are turned into evidence only
            // to report counts: the positive count is the number of variables, and the negative
            // count sums the value sets, so {A:{0,1}, B:{2}} gives 3.
            cnfBuilder.runUnitResolution(learnedLiterals);
            HashMap<Var, Double> positiveEvidenceLearned = new HashMap<Var, Double>();
            HashMap<Var, Set<Double>> negativeEvidenceLearned = new HashMap<Var, Set<Double>>();
            Util.evidenceLearned(learnedLiterals, cnfBuilder.litMap(), positiveEvidenceLearned, negativeEvidenceLearned);
            int statNegativeEvidenceLearned = 0;
            for (Set<Double> set : negativeEvidenceLearned.values()) {
               statNegativeEvidenceLearned += set.size();
            }
            info.add("encodingLearnedPositiveEvidence", "Encoding Learned Positive Evidence", positiveEvidenceLearned.size());
            info.add("encodingLearnedNegativeEvidence", "Encoding Learned Negative Evidence", statNegativeEvidenceLearned);
            info.add("encodeSimplifySeconds", "Encode Simplify Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         }
         message("Constructing and writing cnf...");
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }
         // Built after the optional simplification, so unit-resolution results are included in the
         // written CNF.
         Cnf cnf = cnfBuilder.constructCnf();
         if (fOutputNeedCnf) {
            fCnf = cnf;
         }
         int numEclauses = cnfBuilder.numEclauses();
         info.add("numEclauses", "Number of eclauses", numEclauses);
         // The name is registered for deletion before writing, so a partially written file is also
         // removed on failure.
         cnfFileName = outputFilenamePrefix() + ".cnf";
         if (!fRetainFiles) {
            fFilenamesToDelete.add(cnfFileName);
         }
         writeCnf(
            space().encodeOp(),
            "c cnf generated by " + getClass().getName() + " written by Alex Example",
            fIncludeTimestamp, pre, cnf, numEclauses, cnfFileName
         );
         // Drops the local reference before the later stages; fCnf still keeps the CNF when it was
         // requested.
         cnf = null;
         info.add("constructCnfAndWriteCnf", "Construct and Write CNF Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         // construct and write dtree if needed
         boolean needClauseDtree = false;
         // Only GENERATOR needs a dtree built here; CLAUSE_MINFILL and HYPERGRAPH let c2d
         // construct one from its command-line options.
         switch (fDtMethod) {
            case GENERATOR:
               needClauseDtree = true;
               break;
            case CLAUSE_MINFILL:
            case HYPERGRAPH:
               break;
         }
         if (needClauseDtree) {
            message("Constructing and writing dtree...");
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            // The clause dtree is built from copies of the builder's rclause and eclause source
            // lists, using the configured generator.
            Dtree<Integer> clauseDtree = DtreeClauseUtils.clauseDtree(
               random(), converter, pre,
               new ArrayList<>(cnfBuilder.rclauseToSrc()),
               new ArrayList<>(cnfBuilder.eclauseToSrc()),
               fDtGenerator
            );
            info.add("clauseDtreeSeconds", "Construct Clause Dtree Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
            if (fOutputNeedDtree) {
               fDtree = clauseDtree;
            }
            dtreeFileName = outputFilenamePrefix() + ".dtree";
            if (!fRetainFiles) {
               fFilenamesToDelete.add(dtreeFileName);
            }
            DtreeClauseUtils.writeClauseDtree(clauseDtree, dtreeFileName);
         }
         // construct literal map
         LitMap<Var, Pot> litMap = null;
         {
            info.add("constructCnfAndLmSeconds", "Construct CNF and Literal Map Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
            message("Constructing literal map...");
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            // The literal map is taken from the builder before the builder reference is dropped;
            // it is needed to write the pmap and bmap files and to read the ac.
            litMap = cnfBuilder.litMap();
            cnfBuilder = null;
            info.add("constructLitMap", "Construct Literal Map Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         }
         // write pmap and bmap
         message("Writing pmap and bmap files...");
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }
         pmapFileName = outputFilenamePrefix() + ".pmap";
         bmapFileName = outputFilenamePrefix() + ".bmap";
         if (!fRetainFiles) {
            fFilenamesToDelete.add(pmapFileName);
            fFilenamesToDelete.add(bmapFileName);
         }
         writePmap(litMap, pmapFileName);
         writeBmap(litMap, bmapFileName);
         info.add("writePmapAndBmapSeconds", "Write pmap and bmap files Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         // run c2d simplify
         if (fSimplifyC2d) {
            message("c2d Simplifying...");
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            String[] cmd = {
               c2dExecutable,
               "-simplify",
               "-in",
               cnfFileName,
            };
            try {
               exec("Using command", cmd);
            } catch (Exception e) {
               // Any failure, including a nonzero exit code reported by exec, is rethrown with the
               // executable path in the message.
               throw new Exception("Failure executing c2d compiler at \"" + c2dExecutable + "\"");
            }
            String simplifyFileName = cnfFileName + "_simplified";
            if (!fRetainFiles) {
               fFilenamesToDelete.add(outputFilenamePrefix() + "_unsimplified.cnf");
            }
            mark.core.io.Util.rename(cnfFileName, outputFilenamePrefix() + "_unsimplified.cnf");
            mark.core.io.Util.rename(simplifyFileName, cnfFileName);
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            info.add("c2dSimplifySeconds", "c2d Simplify Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         }
         // run c2d
         message("Processing with c2d...");
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }
         ArrayList<String> cmdStr = new ArrayList<String>();
         // c2d writes its output next to the input with an added ".nnf" suffix; after a run it is
         // renamed to the .ac name.
         String acFileName = cnfFileName + ".nnf";
         cmdStr.add(c2dExecutable);
         cmdStr.add("-reduce");
         cmdStr.add("-in");
         cmdStr.add(cnfFileName);
         // The mapping is: CLAUSE_MINFILL adds -dt_method 4, HYPERGRAPH adds -dt_method 0 with
         // -dt_count, and GENERATOR adds -dt_in with the .dtree file written above.
         switch (fDtMethod) {
            case CLAUSE_MINFILL: {
               cmdStr.add("-dt_method");
               cmdStr.add("4");
               break;
            }
            case HYPERGRAPH: {
               cmdStr.add("-dt_method");
               cmdStr.add("0");
               cmdStr.add("-dt_count");
               cmdStr.add(Integer.toString(fDtHypergraphCount));
               break;
            }
            case GENERATOR: {
               cmdStr.add("-dt_in");
               cmdStr.add(outputFilenamePrefix() + ".dtree");
               break;
            }
         }
         // The encoding scheme chooses between the minimization options, which pass the pmap file
         // after -determined, and -smooth_all.
         if (fEncodingScheme.useMinimizationAndBranchOnOnlyIndicators()) {
            cmdStr.add("-minimize");
            if (!fInhibitSuppressAne) {
               cmdStr.add("-suppress_ane");
            }
            cmdStr.add("-determined");
            cmdStr.add(pmapFileName);
         } else {
            cmdStr.add("-smooth_all");
         }
         String[] cmd = cmdStr.toArray(new String[cmdStr.size()]);
         // In encode-only mode, no ac is produced and only the command is printed. After a real
         // run, the .ac file is not registered for deletion, so it stays on disk after cleanup.
         if (!fEncodeOnly) {
            try {
               exec("Using command", cmd);
            } catch (Exception e) {
               throw new Exception("Failure executing c2d compiler at \"" + c2dExecutable + "\"");
            }
            mark.core.io.Util.rename(acFileName, outputFilenamePrefix() + ".ac");
            acFileName = outputFilenamePrefix() + ".ac";
         } else if (outputStream() != null) {
            outputStream().println("Compile with \"" + mark.core.text.Util.join(" ", cmd) + "\"");
         }
         info.add("c2dSeconds", "c2d Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         // read ac
         Ac ac = null;
         // The ac is read from the renamed .ac file using the literal map built above to interpret
         // its literals.
         if (outputNeedAc()) {
            message("Reading AC...;");
            if (Thread.interrupted()) {
               throw new InterruptedException();
            }
            BufferedReader acReaderBr = new BufferedReader(new FileReader(outputFilenamePrefix() + ".ac"));
            ac = AcReaderC2d.INSTANCE.read(acReaderBr, litMap, space(), outputNeedAc());
            acReaderBr.close();
            info.add("readAcSeconds", "Read AC Time (s)", compilerC2dTimer.stopSecondsAndStartAgain());
         }
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }
         // copy output information
         if (!outputNeedAc()) {
            ac = null;
         }
         // The literal map is returned only when requested, even though it was always built for
         // writing the helper files.
         if (!outputNeedLm()) {
            litMap = null;
         }
         // finish up
         return new Output(litMap, ac, info);
      } catch (Exception e) {
         throw e;
      } finally {
         // cleanup runs before the hook is removed, so files are deleted and any process is
         // destroyed on success, on failure and on interruption; removing the hook keeps cleanup
         // from running again at JVM exit.
         cleanup();
         Runtime.getRuntime().removeShutdownHook(hook);
      }
   }

}

/*
 * Our own working stand-in for the outside CNF-to-NNF compiler that mark.reason.ac.CompilerC2d runs
 * (the executable named by the system property ACEC2D; stubs/c2d/c2d starts this file). It was
 * written from what the project writes (CnfWriterDimacs: the CNF with its "eclauses N" line;
 * LitMap.writeLitFile: the pmap; DtreeClauseUtils: the dtree) and from what AcReaderC2d reads back
 * (the NNF). It is not that compiler and shares no code with it.
 *
 * It really compiles: an exhaustive DPLL search with unit propagation (exclusive clauses are
 * propagated natively), splitting the residual clauses into independent components, caching each
 * component's circuit by its residual clauses, and building the result bottom-up with hash-consing,
 * so the NNF is decomposable, deterministic (every OR is a decision "v or not v") and shares one
 * node per literal.
 *
 * Usage:
 *   c2d -simplify -in F.cnf             writes F.cnf_simplified (the same clauses)
 *   c2d -in F.cnf [-reduce] [-dt_method N] [-dt_count N] [-dt_in F.dtree]
 *       [-smooth_all | -minimize [-suppress_ane]] [-determined F.pmap]
 *                                       writes F.cnf.nnf
 * Modes:
 *   -determined P   the variables listed in P (D) are branched on only once the component has no
 *                   unassigned variable outside D.
 *   -minimize       for each assignment of the variables outside D only the models that are
 *                   subset-minimal in D are kept; the circuit is smooth over the variables outside
 *                   D; a D variable that is not mentioned on a path is false there.
 *   -suppress_ane   (with -minimize) D variables made false by minimization get no literal.
 *   otherwise       every model is kept and the circuit is smooth over all variables 1..V
 *                   (-smooth_all asks for exactly that).
 * The dtree options are accepted and only checked: the search picks its own variable order.
 * Bad input gives a message on stderr and exit code 1.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class C2d {

   static final class BadInput extends Exception {
      private static final long serialVersionUID = 1L;

      BadInput(String message) {
         super(message);
      }
   }

   public static void main(String[] args) {
      // The search recurses once per decision, so it runs on a thread with a large stack.
      Throwable[] failure = new Throwable[1];
      Thread worker = new Thread(null, () -> {
         try {
            run(args);
         } catch (Throwable t) {
            failure[0] = t;
         }
      }, "compiler", 1L << 30);
      worker.start();
      try {
         worker.join();
      } catch (InterruptedException e) {
         failure[0] = e;
      }
      if (failure[0] != null) {
         Throwable t = failure[0];
         System.err.println("stand-in compiler: error: " + (t instanceof BadInput || t instanceof IOException ? t.getMessage() : t.toString()));
         System.exit(1);
      }
   }

   // ---------------------------------------------------------------- command line

   static void run(String[] args) throws Exception {
      String in = null, dtIn = null, pmapFile = null;
      boolean simplify = false, minimize = false, suppressAne = false, smoothAll = false;
      for (int i = 0; i < args.length; i++) {
         String a = args[i];
         switch (a) {
            case "-in": in = value(args, ++i, a); break;
            case "-simplify": simplify = true; break;
            case "-reduce": break; // nodes are always shared
            case "-dt_method": intValue(args, ++i, a); break;
            case "-dt_count": intValue(args, ++i, a); break;
            case "-dt_in": dtIn = value(args, ++i, a); break;
            case "-minimize": minimize = true; break;
            case "-suppress_ane": suppressAne = true; break;
            case "-smooth_all": smoothAll = true; break;
            case "-determined": pmapFile = value(args, ++i, a); break;
            default: throw new BadInput("unknown option \"" + a + "\"");
         }
      }
      if (in == null) {
         throw new BadInput("no input: give -in FILE.cnf");
      }
      if (minimize && smoothAll) {
         throw new BadInput("-smooth_all cannot be combined with -minimize (minimized variables are not smoothed)");
      }
      if (suppressAne && !minimize) {
         throw new BadInput("-suppress_ane needs -minimize");
      }
      Cnf cnf = Cnf.read(Paths.get(in));
      if (simplify) {
         // The same clauses are a correct simplification: same header, numbering and models.
         Files.copy(Paths.get(in), Paths.get(in + "_simplified"), StandardCopyOption.REPLACE_EXISTING);
         System.out.println("stand-in compiler: wrote " + in + "_simplified");
         return;
      }
      if (dtIn != null) {
         checkDtree(Paths.get(dtIn));
      }
      boolean[] determined = new boolean[cnf.numVars + 1];
      if (pmapFile != null) {
         for (int v : readPmap(Paths.get(pmapFile), cnf.numVars)) {
            determined[v] = true;
         }
      }
      long start = System.nanoTime();
      Compiler c = new Compiler(cnf, determined, pmapFile != null, minimize, suppressAne);
      int root = c.compileRoot();
      Path out = Paths.get(in + ".nnf");
      int[] counts = c.write(root, out);
      System.out.printf("stand-in compiler: %s -> %s: %d nodes, %d edges, %d vars, %.3f s%n", in, out, counts[0], counts[1],
         cnf.numVars, (System.nanoTime() - start) / 1e9);
   }

   static String value(String[] args, int i, String option) throws BadInput {
      if (i >= args.length) {
         throw new BadInput(option + " needs a value");
      }
      return args[i];
   }

   static int intValue(String[] args, int i, String option) throws BadInput {
      String s = value(args, i, option);
      try {
         return Integer.parseInt(s);
      } catch (NumberFormatException e) {
         throw new BadInput(option + " needs a whole number, not \"" + s + "\"");
      }
   }

   static List<String> tokens(Path p) throws IOException, BadInput {
      if (!Files.isReadable(p)) {
         throw new BadInput("cannot read " + p);
      }
      List<String> result = new ArrayList<>();
      for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
         for (String t : line.trim().split("\\s+")) {
            if (!t.isEmpty()) {
               result.add(t);
            }
         }
      }
      return result;
   }

   static int parseInt(String s, Path p) throws BadInput {
      try {
         return Integer.parseInt(s);
      } catch (NumberFormatException e) {
         throw new BadInput(p + ": \"" + s + "\" is not a whole number");
      }
   }

   /** The pmap: the count, then that many variable numbers. */
   static int[] readPmap(Path p, int numVars) throws IOException, BadInput {
      List<String> t = tokens(p);
      if (t.isEmpty()) {
         throw new BadInput(p + ": empty pmap (expected the count first)");
      }
      int n = parseInt(t.get(0), p);
      if (n < 0 || t.size() != n + 1) {
         throw new BadInput(p + ": the count " + n + " does not match the " + (t.size() - 1) + " variables listed");
      }
      int[] vars = new int[n];
      for (int i = 0; i < n; i++) {
         vars[i] = parseInt(t.get(i + 1), p);
         if (vars[i] < 1 || vars[i] > numVars) {
            throw new BadInput(p + ": variable " + vars[i] + " is not in 1.." + numVars);
         }
      }
      return vars;
   }

   /** The dtree is only advisory; it is checked for its header and line kinds. */
   static void checkDtree(Path p) throws IOException, BadInput {
      List<String> t = tokens(p);
      if (t.size() < 2 || !t.get(0).equals("dtree")) {
         throw new BadInput(p + ": not a dtree (expected \"dtree n\")");
      }
      int n = parseInt(t.get(1), p);
      for (int i = 2, node = 0; i < t.size(); node++) {
         String kind = t.get(i);
         int width = kind.equals("L") ? 2 : kind.equals("I") ? 3 : -1;
         if (width < 0 || node >= n || i + width > t.size()) {
            throw new BadInput(p + ": bad dtree line " + (node + 2));
         }
         for (int k = 1; k < width; k++) {
            parseInt(t.get(i + k), p);
         }
         i += width;
      }
   }

   // ---------------------------------------------------------------- the CNF

   static final class Cnf {
      int numVars;
      /** Clauses after cleaning: no repeated literal, no tautology; eclauses on distinct variables. */
      final List<int[]> clauses = new ArrayList<>();
      final List<Boolean> exclusive = new ArrayList<>();
      boolean hasEmptyClause = false;

      static Cnf read(Path p) throws IOException, BadInput {
         if (!Files.isReadable(p)) {
            throw new BadInput("cannot read " + p);
         }
         Cnf cnf = new Cnf();
         int declared = -1, numEclauses = 0;
         List<int[]> raw = new ArrayList<>();
         List<Integer> current = new ArrayList<>();
         int lineNo = 0;
         for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            lineNo++;
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("c")) {
               continue;
            }
            String[] f = s.split("\\s+");
            if (f[0].equals("p")) {
               if (declared >= 0 || f.length != 4 || !f[1].equals("cnf")) {
                  throw new BadInput(p + ":" + lineNo + ": expected one header \"p cnf V C\"");
               }
               cnf.numVars = parseInt(f[2], p);
               declared = parseInt(f[3], p);
               if (cnf.numVars < 0 || declared < 0) {
                  throw new BadInput(p + ":" + lineNo + ": negative count in the header");
               }
               continue;
            }
            if (f[0].equals("eclauses")) {
               if (declared < 0 || f.length != 2 || !raw.isEmpty() || !current.isEmpty()) {
                  throw new BadInput(p + ":" + lineNo + ": \"eclauses N\" must follow the header");
               }
               numEclauses = parseInt(f[1], p);
               continue;
            }
            if (declared < 0) {
               throw new BadInput(p + ":" + lineNo + ": clause before the \"p cnf\" header");
            }
            for (String t : f) {
               int lit = parseInt(t, p);
               if (lit == 0) {
                  raw.add(current.stream().mapToInt(Integer::intValue).toArray());
                  current.clear();
               } else {
                  current.add(lit);
               }
            }
         }
         if (declared < 0) {
            throw new BadInput(p + ": no \"p cnf V C\" header");
         }
         if (!current.isEmpty()) {
            throw new BadInput(p + ": the last clause does not end with 0");
         }
         if (raw.size() != declared) {
            throw new BadInput(p + ": the header says " + declared + " clauses but " + raw.size() + " were read");
         }
         if (numEclauses < 0 || numEclauses > declared) {
            throw new BadInput(p + ": eclauses " + numEclauses + " is not in 0.." + declared);
         }
         for (int i = 0; i < raw.size(); i++) {
            int[] c = raw.get(i);
            // "1 -1 0" is the filler written when every clause is exclusive; it is allowed even
            // when there is no variable 1.
            boolean filler = c.length == 2 && c[0] == 1 && c[1] == -1;
            for (int lit : c) {
               if (!filler && Math.abs(lit) > cnf.numVars) {
                  throw new BadInput(p + ": clause " + (i + 1) + " has literal " + lit + " outside 1.." + cnf.numVars);
               }
            }
            if (i >= declared - numEclauses) {
               cnf.addEclause(c);
            } else {
               cnf.addClause(c);
            }
         }
         return cnf;
      }

      void addClause(int[] c) {
         int[] d = Arrays.stream(c).distinct().toArray();
         for (int lit : d) {
            for (int other : d) {
               if (lit == -other) {
                  return; // tautology
               }
            }
         }
         if (d.length == 0) {
            hasEmptyClause = true;
         }
         clauses.add(d);
         exclusive.add(false);
      }

      void addEclause(int[] c) {
         if (c.length == 0) {
            hasEmptyClause = true;
            return;
         }
         boolean distinctVars = Arrays.stream(c).map(Math::abs).distinct().count() == c.length;
         if (distinctVars && c.length > 1) {
            clauses.add(c.clone());
            exclusive.add(true);
            return;
         }
         // A repeated variable: "exactly one listed literal is true" as at-least-one plus
         // pairwise exclusions, which cleaning then reduces (e.g. x, -x force the rest false).
         addClause(c);
         for (int i = 0; i < c.length; i++) {
            for (int j = i + 1; j < c.length; j++) {
               addClause(new int[] { -c[i], -c[j] });
            }
         }
      }
   }

   // ---------------------------------------------------------------- the compiler

   static final class Compiler {
      static final int FALSE = -1, TRUE = -2;

      final int numVars;
      final int[][] clauses;
      final boolean[] exclusive;
      final int[][] occurrences; // variable -> clauses that mention it
      final boolean[] determined;
      final boolean restrictBranching, minimize, suppressAne;
      final boolean hasEmptyClause;

      final int[] rank; // variable -> position in the elimination order (branch on high ranks first)
      final int[] value; // variable -> 1 true, -1 false, 0 unassigned
      final int[] trail; // assigned literals in order
      int trailSize = 0;

      // Marks used while splitting clauses into components.
      final int[] clauseStamp, varStamp;
      int stamp = 0;

      final HashMap<Key, Integer> cache = new HashMap<>();

      // Nodes: kind 'L' (label = literal), 'A', 'O' (label = decision variable).
      final List<char[]> kinds = new ArrayList<>();
      final List<Integer> labels = new ArrayList<>();
      final List<int[]> children = new ArrayList<>();
      final HashMap<Key, Integer> unique = new HashMap<>();

      Compiler(Cnf cnf, boolean[] determined, boolean restrictBranching, boolean minimize, boolean suppressAne) {
         this.numVars = cnf.numVars;
         this.clauses = cnf.clauses.toArray(new int[0][]);
         this.exclusive = new boolean[clauses.length];
         for (int i = 0; i < clauses.length; i++) {
            exclusive[i] = cnf.exclusive.get(i);
         }
         this.determined = determined;
         this.restrictBranching = restrictBranching;
         this.minimize = minimize;
         this.suppressAne = suppressAne;
         this.hasEmptyClause = cnf.hasEmptyClause;
         int[] count = new int[numVars + 1];
         for (int[] c : clauses) {
            for (int lit : c) {
               count[Math.abs(lit)]++;
            }
         }
         occurrences = new int[numVars + 1][];
         for (int v = 0; v <= numVars; v++) {
            occurrences[v] = new int[count[v]];
            count[v] = 0;
         }
         for (int i = 0; i < clauses.length; i++) {
            for (int lit : clauses[i]) {
               int v = Math.abs(lit);
               occurrences[v][count[v]++] = i;
            }
         }
         value = new int[numVars + 1];
         trail = new int[numVars + 1];
         clauseStamp = new int[clauses.length];
         varStamp = new int[numVars + 1];
         rank = eliminationOrder();
      }

      /** Smoothness is kept over these variables; in minimize mode the others default to false. */
      boolean smoothVar(int v) {
         return !(minimize && determined[v]);
      }

      // ------------------------------------------------------------ unit propagation

      int valueOf(int lit) {
         return lit > 0 ? value[lit] : -value[-lit];
      }

      boolean assign(int lit) {
         int v = Math.abs(lit), s = lit > 0 ? 1 : -1;
         if (value[v] != 0) {
            return value[v] == s;
         }
         value[v] = s;
         trail[trailSize++] = lit;
         return true;
      }

      void undo(int mark) {
         while (trailSize > mark) {
            value[Math.abs(trail[--trailSize])] = 0;
         }
      }

      /** Looks at one clause; assigns what it forces; false on a conflict. */
      boolean visit(int c) {
         int numTrue = 0, numFree = 0, freeLit = 0;
         for (int lit : clauses[c]) {
            int s = valueOf(lit);
            if (s > 0) {
               numTrue++;
            } else if (s == 0) {
               numFree++;
               freeLit = lit;
            }
         }
         if (exclusive[c]) {
            if (numTrue > 1) {
               return false;
            }
            if (numTrue == 1) {
               for (int lit : clauses[c]) {
                  if (valueOf(lit) == 0) {
                     assign(-lit);
                  }
               }
               return true;
            }
         } else if (numTrue > 0) {
            return true;
         }
         if (numFree == 0) {
            return false;
         }
         return numFree > 1 || assign(freeLit);
      }

      /** Propagates the literals on the trail from position 'from'; false on a conflict. */
      boolean propagate(int from) {
         for (int i = from; i < trailSize; i++) {
            for (int c : occurrences[Math.abs(trail[i])]) {
               if (!visit(c)) {
                  return false;
               }
            }
         }
         return true;
      }

      boolean satisfied(int c) {
         for (int lit : clauses[c]) {
            if (valueOf(lit) > 0) {
               return true; // for an eclause propagation has already made the others false
            }
         }
         return false;
      }

      // ------------------------------------------------------------ search

      int compileRoot() {
         if (hasEmptyClause) {
            return FALSE;
         }
         boolean ok = true;
         for (int c = 0; c < clauses.length && ok; c++) {
            ok = visit(c);
         }
         ok = ok && propagate(0);
         if (!ok) {
            return FALSE;
         }
         int[] all = new int[clauses.length], vars = new int[numVars];
         for (int c = 0; c < all.length; c++) {
            all[c] = c;
         }
         for (int v = 1; v <= numVars; v++) {
            vars[v - 1] = v;
         }
         return conjoin(all, vars, 0);
      }

      /**
       * After the literals trail[mark..] were set: their literals, the circuits of the components of
       * the still unsatisfied clauses, and for the variables of 'vars' left free a smoothing node (or,
       * for a minimized variable, its negative literal unless suppressed).
       */
      int conjoin(int[] clauseSet, int[] vars, int mark) {
         List<Integer> parts = new ArrayList<>();
         Arrays.stream(trail, mark, trailSize).boxed().sorted((a, b) -> Math.abs(a) - Math.abs(b))
            .forEach(lit -> parts.add(literal(lit)));
         int[] open = Arrays.stream(clauseSet).filter(c -> !satisfied(c)).toArray();
         stamp++;
         int inSet = stamp;
         for (int c : open) {
            clauseStamp[c] = inSet;
         }
         stamp++;
         int seen = stamp; // clauses taken into a component and their variables
         List<int[][]> components = new ArrayList<>();
         for (int c0 : open) {
            if (clauseStamp[c0] == seen) {
               continue;
            }
            List<Integer> cs = new ArrayList<>(), vs = new ArrayList<>(), assigned = new ArrayList<>();
            clauseStamp[c0] = seen;
            cs.add(c0);
            for (int k = 0; k < cs.size(); k++) {
               for (int lit : clauses[cs.get(k)]) {
                  int v = Math.abs(lit);
                  if (value[v] != 0) {
                     assigned.add(v); // may also touch other components: no shared mark
                     continue;
                  }
                  if (varStamp[v] == seen) {
                     continue;
                  }
                  varStamp[v] = seen;
                  vs.add(v);
                  for (int d : occurrences[v]) {
                     if (clauseStamp[d] == inSet) {
                        clauseStamp[d] = seen;
                        cs.add(d);
                     }
                  }
               }
            }
            int[] clauseIds = sorted(cs);
            int[] assignedVars = Arrays.stream(sorted(assigned)).distinct().toArray();
            components.add(new int[][] { clauseIds, sorted(vs), cacheKey(clauseIds, assignedVars) });
         }
         for (int v : vars) {
            if (value[v] == 0 && varStamp[v] != seen) {
               if (smoothVar(v)) {
                  parts.add(decision(v, literal(v), literal(-v)));
               } else if (!suppressAne) {
                  parts.add(literal(-v));
               }
            }
         }
         for (int[][] comp : components) {
            int node = compile(comp[0], comp[1], new Key(comp[2]));
            if (node == FALSE) {
               return FALSE;
            }
            parts.add(node);
         }
         return and(parts);
      }

      /**
       * A component's residual clauses are fixed by its clause numbers (unsatisfied, so every assigned
       * literal in them is false) and by which of their variables are assigned. The key holds the
       * clause numbers as runs "first, length", then -1, then the assigned variables.
       */
      static int[] cacheKey(int[] clauseIds, int[] assigned) {
         int[] k = new int[2 * clauseIds.length + 1 + assigned.length];
         int n = 0;
         for (int i = 0; i < clauseIds.length;) {
            int j = i + 1;
            while (j < clauseIds.length && clauseIds[j] == clauseIds[j - 1] + 1) {
               j++;
            }
            k[n++] = clauseIds[i];
            k[n++] = j - i;
            i = j;
         }
         k[n++] = -1;
         System.arraycopy(assigned, 0, k, n, assigned.length);
         return Arrays.copyOf(k, n + assigned.length);
      }

      /** The circuit of one component: its residual clauses over its unassigned variables. */
      int compile(int[] clauseSet, int[] vars, Key key) {
         Integer hit = cache.get(key);
         if (hit != null) {
            return hit;
         }
         boolean hasUndetermined = false;
         for (int v : vars) {
            hasUndetermined |= !determined[v];
         }
         int node;
         if (minimize && !hasUndetermined) {
            node = compileMinimal(clauseSet, vars);
         } else {
            int v = pickVariable(vars, restrictBranching && hasUndetermined);
            node = decision(v, branch(clauseSet, vars, v), branch(clauseSet, vars, -v));
         }
         cache.put(key, node);
         return node;
      }

      int branch(int[] clauseSet, int[] vars, int lit) {
         int mark = trailSize;
         int node = FALSE;
         if (assign(lit) && propagate(mark)) {
            node = conjoin(clauseSet, vars, mark);
         }
         undo(mark);
         return node;
      }

      /**
       * The allowed variable of the component that the min-fill elimination order eliminates last:
       * branching in reverse elimination order splits components along the elimination tree.
       */
      int pickVariable(int[] vars, boolean onlyUndetermined) {
         int best = 0;
         for (int v : vars) {
            if (!(onlyUndetermined && determined[v]) && (best == 0 || rank[v] > rank[best])) {
               best = v;
            }
         }
         return best;
      }

      /** rank[v] = position of v in a min-fill elimination order of the clauses' primal graph. */
      int[] eliminationOrder() {
         List<HashSet<Integer>> adj = new ArrayList<>();
         for (int v = 0; v <= numVars; v++) {
            adj.add(new HashSet<>());
         }
         for (int[] c : clauses) {
            for (int a : c) {
               for (int b : c) {
                  if (a != b) {
                     adj.get(Math.abs(a)).add(Math.abs(b));
                  }
               }
            }
         }
         int[] fill = new int[numVars + 1];
         // Ordered by fill, then degree.
         TreeSet<Integer> queue = new TreeSet<>((a, b) -> fill[a] != fill[b] ? Integer.compare(fill[a], fill[b])
            : adj.get(a).size() != adj.get(b).size() ? Integer.compare(adj.get(a).size(), adj.get(b).size())
            : Integer.compare(b, a)); // on ties the higher number goes first, so low numbers are branched on first
         for (int v = 1; v <= numVars; v++) {
            fill[v] = fillIn(adj, v);
            queue.add(v);
         }
         int[] order = new int[numVars + 1];
         for (int step = 1; !queue.isEmpty(); step++) {
            int v = queue.pollFirst();
            order[v] = step;
            HashSet<Integer> nbrs = adj.get(v);
            HashSet<Integer> affected = new HashSet<>(nbrs);
            for (int u : nbrs) {
               affected.addAll(adj.get(u));
            }
            affected.remove(v);
            for (int u : affected) {
               queue.remove(u);
            }
            for (int u : nbrs) {
               adj.get(u).remove(v);
               adj.get(u).addAll(nbrs);
               adj.get(u).remove(u);
            }
            for (int u : affected) {
               fill[u] = fillIn(adj, u);
               queue.add(u);
            }
         }
         return order;
      }

      static int fillIn(List<HashSet<Integer>> adj, int v) {
         int missing = 0;
         for (int a : adj.get(v)) {
            for (int b : adj.get(v)) {
               if (a < b && !adj.get(a).contains(b)) {
                  missing++;
               }
            }
         }
         return missing;
      }

      /**
       * Minimize mode, a component whose variables are all in D: the models of its residual clauses
       * that are subset-minimal. If all-false satisfies them, that is the only one. Otherwise branch
       * on a variable v of a residual clause C whose open literals are all positive: the minimal
       * models with v false are those of the clauses with v false; those with v true are those of the
       * clauses with v true, provided setting v made the rest of C false (then no model without v lies
       * below one of them). Where that proviso fails, the minimal models are listed one by one.
       */
      int compileMinimal(int[] clauseSet, int[] vars) {
         int chosen = -1;
         boolean allFalseWorks = true;
         for (int c : clauseSet) {
            int negative = 0, positive = 0;
            for (int lit : clauses[c]) {
               if (valueOf(lit) == 0) {
                  if (lit < 0) {
                     negative++;
                  } else {
                     positive++;
                  }
               }
            }
            boolean ok = exclusive[c] ? negative == 1 : negative > 0;
            if (!ok) {
               allFalseWorks = false;
               if (negative == 0 && positive > 0 && (chosen < 0 || (exclusive[c] && !exclusive[chosen]))) {
                  chosen = c;
               }
            }
         }
         if (allFalseWorks) {
            List<Integer> parts = new ArrayList<>();
            if (!suppressAne) {
               for (int v : vars) {
                  parts.add(literal(-v));
               }
            }
            return and(parts);
         }
         if (chosen < 0) {
            return listMinimalModels(clauseSet, vars);
         }
         int v = 0, best = -1;
         for (int lit : clauses[chosen]) {
            if (valueOf(lit) == 0 && occurrences[Math.abs(lit)].length > best) {
               v = lit;
               best = occurrences[Math.abs(lit)].length;
            }
         }
         int mark = trailSize;
         int high = FALSE;
         if (assign(v) && propagate(mark)) {
            for (int lit : clauses[chosen]) {
               if (lit != v && valueOf(lit) >= 0) {
                  undo(mark);
                  return listMinimalModels(clauseSet, vars);
               }
            }
            high = conjoin(clauseSet, vars, mark);
         }
         undo(mark);
         return decision(v, high, branch(clauseSet, vars, -v));
      }

      static final int MAX_LISTED_MODELS = 1 << 16;

      /** All models of the component, kept when no other lies below them, as a decision tree. */
      int listMinimalModels(int[] clauseSet, int[] vars) {
         List<BitSet> models = new ArrayList<>();
         enumerate(clauseSet, vars, 0, models);
         List<BitSet> minimal = new ArrayList<>();
         for (BitSet m : models) {
            boolean keep = true;
            for (BitSet o : models) {
               if (o != m && !o.equals(m)) {
                  BitSet and = (BitSet) o.clone();
                  and.andNot(m);
                  if (and.isEmpty()) { // o is a proper subset of m
                     keep = false;
                     break;
                  }
               }
            }
            if (keep) {
               minimal.add(m);
            }
         }
         return tree(minimal, vars, 0);
      }

      void enumerate(int[] clauseSet, int[] vars, int i, List<BitSet> models) {
         while (i < vars.length && value[vars[i]] != 0) {
            i++;
         }
         if (i == vars.length) {
            for (int c : clauseSet) {
               if (!satisfied(c)) {
                  return;
               }
            }
            BitSet m = new BitSet();
            for (int k = 0; k < vars.length; k++) {
               if (value[vars[k]] > 0) {
                  m.set(k);
               }
            }
            models.add(m);
            if (models.size() > MAX_LISTED_MODELS) {
               throw new IllegalStateException("more than " + MAX_LISTED_MODELS + " models to minimize in one component");
            }
            return;
         }
         for (int lit : new int[] { -vars[i], vars[i] }) {
            int mark = trailSize;
            if (assign(lit) && propagate(mark)) {
               enumerate(clauseSet, vars, i + 1, models);
            }
            undo(mark);
         }
      }

      int tree(List<BitSet> models, int[] vars, int i) {
         if (models.isEmpty()) {
            return FALSE;
         }
         List<Integer> parts = new ArrayList<>();
         for (; i < vars.length; i++) {
            int ones = 0;
            for (BitSet m : models) {
               ones += m.get(i) ? 1 : 0;
            }
            if (ones == models.size()) {
               parts.add(literal(vars[i]));
            } else if (ones == 0) {
               if (!suppressAne) {
                  parts.add(literal(-vars[i]));
               }
            } else {
               List<BitSet> with = new ArrayList<>(), without = new ArrayList<>();
               for (BitSet m : models) {
                  (m.get(i) ? with : without).add(m);
               }
               int v = vars[i];
               parts.add(decision(v, and(List.of(literal(v), tree(with, vars, i + 1))),
                  and(List.of(literal(-v), tree(without, vars, i + 1)))));
               break;
            }
         }
         return and(parts);
      }

      // ------------------------------------------------------------ nodes

      int node(char kind, int label, int[] kids) {
         int[] k = new int[kids.length + 2];
         k[0] = kind;
         k[1] = label;
         System.arraycopy(kids, 0, k, 2, kids.length);
         return unique.computeIfAbsent(new Key(k), key -> {
            kinds.add(new char[] { kind });
            labels.add(label);
            children.add(kids);
            return kinds.size() - 1;
         });
      }

      int literal(int lit) {
         return node('L', lit, new int[0]);
      }

      int and(List<Integer> parts) {
         List<Integer> kept = new ArrayList<>();
         for (int p : parts) {
            if (p == FALSE) {
               return FALSE;
            }
            if (p != TRUE) {
               kept.add(p);
            }
         }
         if (kept.isEmpty()) {
            return TRUE;
         }
         if (kept.size() == 1) {
            return kept.get(0);
         }
         return node('A', 0, kept.stream().mapToInt(Integer::intValue).sorted().toArray());
      }

      /** The decision "v and high, or not v and low"; high and low already hold their literal. */
      int decision(int v, int high, int low) {
         if (high == FALSE) {
            return low;
         }
         if (low == FALSE) {
            return high;
         }
         return node('O', v, new int[] { high, low });
      }

      /** Writes the nodes reachable from root, children first and root last; gives {nodes, edges}. */
      int[] write(int root, Path out) throws IOException {
         List<String> lines = new ArrayList<>();
         int edges = 0;
         if (root == FALSE || root == TRUE) {
            int j = 1;
            for (int v = numVars; v >= 1; v--) {
               if (!determined[v] || !minimize) {
                  j = v;
               }
            }
            lines.add(root == TRUE ? "A 0" : "O " + j + " 0");
         } else {
            int[] index = new int[kinds.size()];
            Arrays.fill(index, -1);
            // Iterative post-order.
            int[] stack = new int[kinds.size() + 1], next = new int[kinds.size() + 1];
            int top = 0;
            stack[0] = root;
            next[0] = 0;
            index[root] = -2;
            while (top >= 0) {
               int n = stack[top];
               int[] kids = children.get(n);
               if (next[top] < kids.length) {
                  int kid = kids[next[top]++];
                  if (index[kid] == -1) {
                     index[kid] = -2;
                     top++;
                     stack[top] = kid;
                     next[top] = 0;
                  }
                  continue;
               }
               index[n] = lines.size();
               StringBuilder sb = new StringBuilder();
               char kind = kinds.get(n)[0];
               sb.append(kind);
               if (kind == 'L') {
                  sb.append(' ').append(labels.get(n));
               } else {
                  if (kind == 'O') {
                     sb.append(' ').append(labels.get(n));
                  }
                  sb.append(' ').append(kids.length);
                  for (int kid : kids) {
                     sb.append(' ').append(index[kid]);
                  }
                  edges += kids.length;
               }
               lines.add(sb.toString());
               top--;
            }
         }
         try (PrintWriter w = new PrintWriter(new BufferedWriter(Files.newBufferedWriter(out, StandardCharsets.UTF_8)))) {
            w.println("nnf " + lines.size() + " " + edges + " " + numVars);
            for (String line : lines) {
               w.println(line);
            }
         }
         return new int[] { lines.size(), edges };
      }
   }

   static int[] sorted(List<Integer> list) {
      return list.stream().mapToInt(Integer::intValue).sorted().toArray();
   }

   static final class Key {
      final int[] a;
      final int hash;

      Key(int[] a) {
         this.a = a;
         this.hash = Arrays.hashCode(a);
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof Key && Arrays.equals(a, ((Key) o).a);
      }

      @Override
      public int hashCode() {
         return hash;
      }
   }
}

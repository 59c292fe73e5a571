/*
 * Wraps an il2 Table as a Pot, so code written against Pot can use il2 table operations. Each
 * instance converts its table's variables through two converters, il2 to samiam and samiam to
 * reason Var, into fIl2Scope, whose positions index the table's value array directly. Multiply,
 * sum-out and evidence operations delegate to Table methods, and each result is wrapped in a fresh
 * PotTable2 through the Table constructor. Operations taking other Pots cast each one to
 * PotTable2, so other Pot kinds throw ClassCastException. Only the normal space with multiply and
 * add is supported, and four other operations throw UnsupportedOperationException.
 */
package mark.bridge.samiam;

import il2.bridge.Converter;
import il2.model.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.DoubleArrays;
import mark.core.math.Space;
import mark.core.util.Pair;
import mark.inf.core.IteratorDual;
import mark.inf.core.MapPreToOrig;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;

public class PotTable2 extends Pot
{
    /**
     * Reason-variable scope in the reverse of fIl2Table's variable order; getCp turns an
     * instantiation into an index of the table's value array through it.
     */
    private Scope fIl2Scope;
    private Table fIl2Table;
    /**
     * Maps between samiam variables and reason Vars, while fConverter2 maps between il2 and samiam
     * variables.
     */
    private Converter1 fConverter;
    private Converter fConverter2;
    
    
    /**
     * Every constructor calls this before anything else reads the fields: it stores the converters
     * and table, then builds fIl2Scope by walking the table's variables from last to first,
     * converting each to samiam and then to a reason Var.
     */
    private void init(Converter1 converter, Converter conv2, Table t) {
        fConverter = converter;
        fConverter2 = conv2;
        fIl2Table = t;
        List<Var> vars = new ArrayList();
        for(int k = fIl2Table.vars().size()-1; k>=0; --k) {
            edu.ucla.belief.FiniteVariable samVar = fConverter2.convert(fIl2Table.vars().get(k));
            Var rVar = fConverter.reasonVariable(samVar);
            vars.add(rVar);
        }
        fIl2Scope = new Scope(vars);
    }

    /**
     * Puts this table first, then each argument's table in list order; the cast fails for any Pot
     * that is not a PotTable2.
     */
    private List<Table> setOfIl2Tables(List<Pot> fs) {
        List<Table> l = new ArrayList();
        l.add(fIl2Table);
        for(Pot p:fs)
            l.add(((PotTable2)p).fIl2Table);
        return l;
    }
    
    /**
     * Same order as setOfIl2Tables, but as an array one longer than fs with this table at index 0.
     */
    private Table[] arrayOfIl2Tables(List<Pot> fs) {
        Table[] ts = new Table[fs.size()+1];
        ts[0] = fIl2Table;
        int k = 1;
        for(Pot p:fs) {
            ts[k++] = ((PotTable2)p).fIl2Table;
        }
        return ts;
    }

    /**
     * Scalar potential: an empty reason scope wrapping an il2 constant table of value t.
     */
    public PotTable2(Converter1 converter, Converter conv2, double t) {
        super(new Scope());
        init(converter,conv2, Table.constantTable(conv2.getDomain(),t));
    }
    
    /**
     * Copies any Pot into a new il2 table over the same variables. The loop visits table positions
     * k in order while the dual iterator yields the matching position j in p, so each value is
     * placed by the mapping between the two scopes rather than copied index for index.
     */
    public PotTable2(Converter1 converter, Converter conv2, Pot p) {
        super(p);
        HashSet rvars = converter.il1VariableSet(p.variables());
        init(converter,conv2, new Table(conv2.getDomain(),conv2.convert(rvars)));
        IteratorDual indexer = fIl2Scope.di(this,null);
        for(int k=0; k<fIl2Scope.numPositions(); ++k) {
            int j = indexer.next();
            fIl2Table.values()[k] = p.getCp(j);
        }
    }

    /**
     * Wraps an existing table as is; the Pot's own scope lists the variables in table order, while
     * init builds fIl2Scope reversed.
     */
    public PotTable2(Converter1 converter, Converter conv2, Table t) {
        super(new Scope(converter.reasonVariableList(new ArrayList(conv2.convert(t.vars())))));
        init(converter,conv2, t);
    }
    
    @Override
    public Type type() {
        return Type.TABLE;
    }

    @Override
    public String name() {
        return null;
    }

    /**
     * Reads the value from the il2 array at the position fIl2Scope computes for instn; the other
     * getCp overloads first turn their argument into such a map.
     */
    @Override
    public double getCp(Map<Var, Double> instn) {
        int idx = fIl2Scope.position(instn);
        return fIl2Table.values()[idx]; // yes, directly access (which may be a misfeature of il2)
    }

    @Override
    public double getCp(int[] array) {
        return getCp(convertEvidenceToMap(array));
    }

    @Override
    public double getCp(int i) {
        return getCp(mapInstantiation(i));
    }

    /**
     * Each table entry counts as one modeling parameter, read back through getCp(int).
     */
    @Override
    public int numModelingParms() {
        return numPositions();
    }

    @Override
    public double nthModelingParm(int n) {
        return getCp(n);
    }

    /**
     * Only the normal space is accepted. The values are cloned, normalized with
     * DoubleArrays.normalizeInto given the last variable's domain size, passed with this Pot to
     * PotFactTable.INSTANCE.gen, and copied into a new PotTable2 through the Pot constructor;
     * normToVariable is not used.
     */
    @Override
    public PotTable2 normalizeLast(Space space, String normToVariable) throws Exception {
        if(space != Space.NORMAL)
            throw new UnsupportedOperationException();
        double[] ds = parametersClone();
        DoubleArrays.normalizeInto(ds,lastVariable().domainSize());
        Pot result = PotFactTable.INSTANCE.gen(null,ds,this);
        return new PotTable2(fConverter,fConverter2,result);
    }

    @Override
    public PotTable2 replaceVariables(Map<Var, Var> vMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PotTable2 reorderVariables(Scope scope) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PotTable2 filter(Callback callback) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public PotTable2 assertEvidence(Space.EncodeOp encodeOp, Map<Var, Double> evidence) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the normal multiply op is allowed. A null or empty list returns this same instance;
     * otherwise all tables, this one first, are multiplied by Table.multiplyAll into a new table.
     */
    @Override
    public PotTable2 combine(Space.BinaryOp combineOp, List<Pot> fs) throws Exception {
        if(combineOp!=Space.NORMAL.multOp())
            throw new Exception("combineOp must be multiply");
        if(fs==null || fs.isEmpty())
            return this;
        List<Table> ts = setOfIl2Tables(fs);
        Table t =  Table.multiplyAll(ts);
        return new PotTable2(fConverter, fConverter2, t);
    }

    /**
     * Only the normal add op is allowed, and with no variables to eliminate this instance is
     * returned unchanged. Otherwise the Vars go through fConverter to samiam variables and through
     * fConverter2 to il2 ones, and Table.forget builds the table without them.
     */
    @Override
    public PotTable2 eliminate(Space.BinaryOp elimOp, Set<Var> elimset) throws Exception {
        if (elimOp != Space.NORMAL.addOp())
            throw new Exception("combineOp must be add");
        if (elimset == null || elimset.size() == 0)
            return this;
        if (elimset == null || elimset.isEmpty())
            return this;
        
        Table t = fIl2Table.forget(fConverter2.convert(fConverter.il1VariableSet(elimset)));
        return new PotTable2(fConverter, fConverter2, t);
    }

    /**
     * A non-null mapper is rejected. Null or empty evidence returns this; otherwise the evidence
     * is converted to a samiam instantiation, then to il2, and Table.shrink builds the reduced
     * table.
     */
    @Override
    public PotTable2 shrink(Map<Var, Double> evidence, MapPreToOrig<Pot> mapper) throws Exception {
        if(mapper!=null)
            throw new UnsupportedOperationException();
        if (evidence == null || evidence.size() == 0)
            return this;
        Table shrinkTable = fIl2Table.shrink(fConverter2.convert(fConverter.il1Instantiation(evidence)));
        return new PotTable2(fConverter, fConverter2, shrinkTable);
    }

    /**
     * Combines and eliminates in one pass: the result scope comes from combineAndForgetScope, a
     * new il2 table is built over it, and multiplyAndProjectInto fills it from this table and
     * every table in fs. Tracing is rejected, and the Pair's second element is always null.
     */
    @Override
    public Pair<Pot,int[]> combineAndEliminate(final Space.BinaryOp combineOp, final Space.BinaryOp elimOp, final List<Pot> fs, final Set<Var> elimvars, boolean giveTrace) throws Exception 
    {
        if(giveTrace) 
            throw new Exception("remember not implemented");
        if (combineOp != Space.NORMAL.multOp() || elimOp != Space.NORMAL.addOp())
            throw new Exception("combineOp must be Mult and elimOp must be Add");
        Scope scope = combineAndForgetScope(fs, elimvars);
        Table t = new Table(fConverter2.getDomain(), fConverter2.convert(fConverter.il1VariableSet(scope.variables())));
        Table[] ts = arrayOfIl2Tables(fs);
        t.multiplyAndProjectInto(ts);
        return new Pair(new PotTable2(fConverter,fConverter2, t),null);
    }
}

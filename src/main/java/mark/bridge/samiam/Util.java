/*
 * Static helpers bridging samiam belief networks, il2 tables and this library's reason types. They
 * convert an RC2 dtree into a Dtree, check that each network variable's CPT is valid, turn network
 * CPTs into reason Pots or il2 Tables, and test whether a list of Pots forms a genetic network by
 * first rebuilding it as a samiam network.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.CPTShell;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.NoisyOrShellPearl;
import edu.ucla.belief.io.dsl.DSLNodeType;
import edu.ucla.belief.rc2.structure.RC2Node;
import edu.ucla.belief.rc2.structure.RC2NodeInternal;
import edu.ucla.belief.rc2.structure.RC2NodeLeaf;
import edu.ucla.belief.rc2.tools.RC_Link_UAI2006;

import il2.bridge.Converter;
import il2.model.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.Space;
import mark.core.rdag.Dtree;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.net.PotNoisymin;

public class Util
{
    /**
     * Recurses down both children of each internal node and maps each leaf's variable through
     * varMap; a leaf whose variable is missing from the map gets a Dtree built from null.
     */
    public static Dtree rc2DtreeToReasonDtree(RC2Node dt, Map<FiniteVariable, Var> varMap) {
        if(dt.isLeaf()) {
            RC2NodeLeaf v = (RC2NodeLeaf)dt;
            return new Dtree<Var>(varMap.get(v.getLeafVar()));
        }
        else
        {
            RC2NodeInternal x = (RC2NodeInternal)dt;
            return new Dtree<Var>(
                    rc2DtreeToReasonDtree(x.left, varMap), 
                    rc2DtreeToReasonDtree(x.right, varMap));
        }
    }

    /**
     * Checks the CPT each variable holds for its own node type and throws on the first one that
     * fails ensureCPTProperty.
     */
    public static void ensureCptProperty(BeliefNetwork bn) throws Exception {
        for(Iterator it = bn.iterator(); it.hasNext(); ) {
            edu.ucla.belief.FiniteVariable x = (edu.ucla.belief.FiniteVariable) it.next();
            CPTShell cpt = x.getCPTShell(x.getDSLNodeType());
            if(!cpt.getCPT().ensureCPTProperty(x)) {
                throw new Exception("Network variable " + x + " does not have a valid cpt!");
            }
        }
    }

    /**
     * Builds one Pot per network variable in the network's iteration order. Noisy-or nodes become
     * a PotNoisymin from copies of the shell's weights and strengths over the shell's variables,
     * plain CPT nodes go through converter.reasonPotential, and any other node type stops the
     * whole conversion with an exception.
     */
    public static ArrayList<Pot> il1BnToReasonTables(Converter1 converter, BeliefNetwork bn) throws Exception {
        ArrayList<Pot> ts = new ArrayList();
        for (Iterator it = bn.iterator(); it.hasNext();) {
            edu.ucla.belief.FiniteVariable x = (edu.ucla.belief.FiniteVariable) it.next();
            CPTShell cptShell = x.getCPTShell(x.getDSLNodeType());
            String child= converter.reasonVariable(x).name();
            if(x.getDSLNodeType() == DSLNodeType.NOISY_OR) {
                NoisyOrShellPearl nos = (NoisyOrShellPearl)cptShell;
                double[] weights = nos.weightsClone();
                int[] strengths = nos.strengthsClone();
                Scope s = new Scope(converter.reasonVariableList(nos.variables()));
                mark.reason.net.PotNoisymin noisyMin = new PotNoisymin(Space.NORMAL, child, weights, strengths, s);
                ts.add(noisyMin);                
            }
            else if(x.getDSLNodeType() == DSLNodeType.CPT) {
                mark.reason.net.Pot cptMass = converter.reasonPotential(child, cptShell);
                ts.add(cptMass);
            }
            else
                throw new Exception("Unsupported node type : " + x.getDSLNodeType()+"!");
        }
        return ts;
    }
    
    /**
     * Array order follows the set's iteration order, so callers cannot rely on it matching any
     * variable order.
     */
    public static Table[] il1ToIl2Tables(Converter converter, Set<CPTShell> shells) {
        Table[] tables = new Table[shells.size()];
        int k = 0;
        for(Iterator it=shells.iterator(); it.hasNext(); ) {
            CPTShell  shell = (CPTShell) it.next();
            edu.ucla.belief.CPT cpt = shell.getCPT();
            tables[k++] = converter.convert(cpt);
        }
        return tables;
    }

    /**
     * Rebuilds fs as a samiam network through a Converter1 made from conv's sources, then tests
     * that network with an empty options map.
     */
    public static boolean genetic(mark.inf.core.Converter<mark.reason.core.Var> conv, List<Pot> fs)  {
        Converter1 var2Id = new Converter1(conv.sources());
        edu.ucla.belief.BeliefNetwork samBn = var2Id.il1Bn(fs);
        boolean genetic = RC_Link_UAI2006.isGeneticNetwork(samBn, Collections.EMPTY_MAP);
        return genetic;
    }


}

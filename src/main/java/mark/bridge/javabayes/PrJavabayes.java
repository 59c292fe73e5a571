/*
 * Reads a Bayesian network through the JavaBayes parser and turns each variable's probability
 * function into a table potential. A first pass creates one VarDiscrete per JavaBayes variable,
 * keyed by name, so every function can look up its variables. A second pass reorders each
 * function's variables so its output comes last, walks all joint instantiations with IteratorDual,
 * and fills a table from the function's values. The File overload only opens and closes a reader
 * around read(Reader).
 */
package mark.bridge.javabayes;

import BayesianNetworks.BayesNet;
import BayesianNetworks.DiscreteFunction;
import BayesianNetworks.DiscreteVariable;
import BayesianNetworks.ProbabilityVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import mark.core.io.ReaderInputStream;
import mark.core.shell.CliObject;
import mark.inf.core.IteratorDual;
import mark.reason.core.Var;
import mark.reason.core.VarDiscrete;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;
import mark.reason.net.PotReader;

public enum PrJavabayes implements PotReader, CliObject
{
    INSTANCE;

    @Override
    public ArrayList<Pot> read(Reader r) throws Exception {
        final BayesNet net = new BayesNet(new ReaderInputStream(r));

        final ProbabilityVariable[] vars = net.get_probability_variables();
        
        final HashMap<String, Var> converter = new HashMap<String, Var>();
        
        for (int i = 0; i < vars.length; i++)
        	converter.put(vars[i].get_name(), new VarDiscrete(vars[i].get_name(), vars[i].get_values()));
        
        final ArrayList<Pot> rtn = new ArrayList<Pot>();
        
        for (int i = 0; i < vars.length; i++) {
        	final DiscreteFunction f = net.get_function(vars[i]);
        	
        	// JavaBayes puts the output variable first in a function's variables,
        	// whereas here it must come last; the order is rotated accordingly.
        	final DiscreteVariable[] defined = f.get_variables().clone();
        	final Var[] iface = new VarDiscrete[defined.length];
        	for (int j = 0; j < iface.length; j++)
        		iface[j] = converter.get(defined[j == iface.length - 1 ? 0 : j+1].get_name());
        	final int[] defV = new int[defined.length];
        	final int[] ifaceV = new int[iface.length];
        	final int[] iterOrder = new int[defV.length];
        	for (int j = 0; j < defV.length; j++) {
        		defV[j] = defined[j].number_values();
        		ifaceV[j] = iface[j].domainSize();
        		// Holds the same rotation, [1, 2, 0] for three variables, and is passed to
        		// IteratorDual along with both domain-size arrays.
        		iterOrder[j] = j == iterOrder.length - 1 ? 0 : j + 1; // handles irregularity
        	}
        	
        	final IteratorDual iter = new IteratorDual(ifaceV, defV, null, iterOrder);
        	
        	// Create a full function table
        	final double[] table = new double[iter.numInstantiations()];
        	// Each iter.next() supplies the instantiation whose value JavaBayes returns for slot
        	// j, so the table follows the iterator's order.
        	for (int j = 0; j < iter.numInstantiations(); j++)
        		table[j] = f.get_value(iter.next());
        	
        	// The potential is named after the last interface variable, which is the function's
        	// output variable.
        	rtn.add(PotFactTable.INSTANCE.gen(iface[iface.length - 1].name(), table, iface));
        }
        return rtn;
    }

    @Override
    public ArrayList<Pot> read(File f) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader(f));
        // The reader is closed in finally even when parsing throws.
        try {
            return read(br);
        } finally {
            br.close();
        }
    }
}

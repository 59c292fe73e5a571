/*
 * Factory contract for building Pot instances: constants, copies of existing pots, caller-supplied
 * value arrays over a scope or variables, and uniform, indicator, gate, equivalence and min
 * potentials. Variants that take an EncodeOp use it to encode the values they generate.
 */
package mark.reason.net;

import java.util.List;

import mark.core.math.Space.EncodeOp;
import mark.inf.gate.GateHealth;
import mark.inf.gate.GateType;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public interface PotFact {

	Pot gen(String name, double cp) throws Exception;

	Pot gen(String name, Pot original) throws Exception;

	Pot gen(String name, double[] cp, Scope scope);

	Pot gen(String name, double[] cp, Var... x);

	Pot gen(String name, double[] cp, List<Var> x);

	Pot genUniform(EncodeOp op, String name, Var... x) throws Exception;

	Pot genIndicator(EncodeOp op, String name, Var x) throws Exception;

	Pot genIndicator(EncodeOp op, String name, Var x, int d) throws Exception;

	Pot genGate(EncodeOp op, String name, GateType gt, Var y, Var... X) throws Exception;

	Pot genGate(EncodeOp op, String name, GateType gt, GateHealth g, Var y, Var h, Var... X) throws Exception;

	Pot genEquivalent(EncodeOp op, String name, Var... x) throws Exception;

	Pot genMin(EncodeOp op, String name, Var... x) throws Exception;

}

/*
 * Gate kinds that evaluate switches on; LOW and HIGH are constant outputs.
 */
package mark.inf.gate;

public enum GateType {
  LOW, HIGH, INPUT, AND, NAND, OR, NOR, XOR, XNOR, BUFF, NOT, FROM;
}

/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

public class TableShell implements CPTShell {
	private final Table fTable;

	public TableShell(Table table) {fTable = table;}
	@Override public Table getCPT() {return fTable;}
	@Override public FiniteVariable getVariable() {
		return fTable.variables().get(fTable.variables().size() - 1);
	}
}

/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.model;

/** The variables 0..n-1 by name and number of states. */
public final class Domain {
	private final String[] fNames;
	private final int[] fSizes;

	public Domain(String[] names, int[] sizes) {
		fNames = names.clone();
		fSizes = sizes.clone();
	}
	public int numVariables() {return fSizes.length;}
	public int size(int var) {return fSizes[var];}
	public String name(int var) {return fNames[var];}
}

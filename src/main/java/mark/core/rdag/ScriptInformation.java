package mark.core.rdag;

public interface ScriptInformation {
	
	/**
	 * omniId is written into the script as the line's stroke pattern.
	 */
	enum LineStyle {
		NORMAL(0), DASHED(1);
		
		private LineStyle(int omniId) { fOmniId = omniId; }		
		private int fOmniId;		
		public int omniId() { return fOmniId; }
	}
	
	public String nodeProperties(Node node) throws Exception;

	/**
	 * i is the child index as used by nthChild.
	 */
	public String ithOutgoingEdgeLabel(Node node, int i) throws Exception;
	
	public LineStyle ithOutgoingEdgeStyle(Node node, int i) throws Exception;
	
	/**
	 * true: line drawn to same child at most once.
	 * false: lines drawn at any case
	 */
	public boolean combineOutgoingEdges(Node node) throws Exception;

	public boolean drawOutgoingEdgeLabels(Node node) throws Exception;	

}

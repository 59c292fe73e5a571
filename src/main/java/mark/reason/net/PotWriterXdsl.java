package mark.reason.net;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.core.shell.CliObject;
import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Io for Bayesian networks based on SMILE-XML format
 */
public enum PotWriterXdsl implements PotWriter, CliObject {
	/**
	 * The two constants differ only in whether the GeNIe extensions block is written.
	 */
	WITHOUT_GENIE_INFO(false),WITH_GENIE_INFO(true);
	
	private PotWriterXdsl(boolean fIncludeGenieInfo){ this.fIncludeGenieInfo = fIncludeGenieInfo; }
	
	private boolean fIncludeGenieInfo;
	
	/**
	 * NOISYMIN is accepted as well and is written as a noisymax element.
	 */
	public boolean supports(Pot.Type pt) {
		switch(pt){
		case NOISYMIN:
		case TABLE: return true;
		default: break;
		}
		return false;
	}

	public void write(Converter<Var> c, List<Pot> pots, PrintWriter wOut) throws Exception {
		mark.reason.net.Util.VerifyUniqueNames(pots);
		mark.reason.net.Util.VerifyPotentialTypes(pots,this);
		ArrayList<Pot> listPots = Pot.sortFully(pots);
		
		// Adding contents of file as example:
		// <?xml version="1.0" encoding="ISO-8859-1"?>
		// <smile version="1.0" id="Network1" numsamples="1000">
		//  <nodes>
		//  
		//    <cpt id="a">
		//      <state id="on" />
		//      <state id="off" />
		//      <probabilities>0.4 0.6</probabilities>
		//    </cpt>
		//    
		//    <cpt id="c">
		//      <state id="off" />
		//      <state id="on" />
		//      <parents>a</parents>
		//      <probabilities>0.4 0.6 0.8 0.2</probabilities>
		//    </cpt>
		// 
		//    <noisymax id="d">
		//      <state id="medium" />
		//      <state id="high" />
		//      <parents>a c</parents>
		//      <strengths>0 1 0 1</strengths>
		//      <parameters>0.9 0.1 0 1 0.8 0.2 0 1 0 1</parameters>
		//    </noisymax>
		//   
		//  </nodes>
		//  <extensions>
		//    <genie version="1.0" name="Network1" faultnameformat="nodestate">
		//      <node id="a">
		//        <name>A</name>
		//        <interior color="e5f6f7" />
		//        <outline color="0000bb" />
		//        <font color="000000" name="Arial" size="8" />
		//        <position>70 322 120 372</position>
		//      </node>
		//    </genie>
		//  </extensions>
		// </smile>
		wOut.print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"); 
		// The network id is always "net", matching the name in the GeNIe block.
		wOut.print("<smile version=\"1.0\" id=\"net\" numsamples=\"1000\">\n");
		wOut.print("  <nodes>\n");
		
		for(Pot p : listPots){
			Var lastVar = p.lastVariable();
			// Any type other than TABLE reaching this point is NOISYMIN, because of the type check
			// above.
			String potType = (p.type()==Pot.Type.TABLE?"cpt":"noisymax");
			wOut.print("    <"+potType+" id=\""+lastVar.name()+"\">\n");
			for (int i=0; i<lastVar.domainSize(); i++)
				wOut.print("      <state id=\""+lastVar.domainElementToString(i)+"\"/>\n");
			// The parents are all variables except the last one, which is the node itself. A
			// potential with a single variable gets no parents element.
			if (p.variables().size()>1){
				wOut.print("      <parents>"+p.variables().get(0).name());
				for (int i=1; i<p.variables().size()-1; i++){
					wOut.print(" ");
					wOut.print(p.variables().get(i).name());
				}
				wOut.print("</parents>\n");
			}
			if (p.type() == Pot.Type.NOISYMIN){
				// Requires NOISYMIN potentials to be PotNoisymin instances; any other class throws
				// ClassCastException.
				Pair<double[],int[]> smileParams = ((PotNoisymin)p).smileParameters();
				wOut.print("      <strengths>");
				wOut.print(mark.core.text.Util.join(" ", smileParams.elem1));
				wOut.print("</strengths>\n");
				wOut.print("      <parameters>");
				wOut.print(mark.core.text.Util.join(" ", smileParams.elem0));
				wOut.print("</parameters>\n");
			} else {
				wOut.print("      <probabilities>");
				// Written in the potential's own parameter order, without the rearranging done by
				// the bif writer.
				wOut.print(mark.core.text.Util.join(" ", p.parametersClone()));
				wOut.print("</probabilities>\n");
			}
			wOut.print("    </"+potType+">\n"); 
		}
		wOut.print("  </nodes>\n");
		
		if (fIncludeGenieInfo){
			// Add the GeNIe information
			wOut.print("  <extensions>\n");
			wOut.print("    <genie version=\"1.0\" name=\"net\" faultnameformat=\"nodestate\">\n");
			// These are the four coordinates of the node box. Each later node is shifted by 10 in
			// every coordinate, so the second node gets 75 85 185 165.
			int[] rawLayout = new int[]{65, 75, 175, 155};// initial node box position
			for(Pot p : listPots){
				Var lastVar = p.lastVariable();
				wOut.print("      <node id=\""+lastVar.name()+"\">\n");
				wOut.print("        <name>"+lastVar.name()+"</name>\n");
				wOut.print("        <interior color = \"e5f6f7\" />\n");
				wOut.print("        <outline color = \"0000bb\" />\n");
				wOut.print("        <font color = \"000000\" name=\"Arial\" size=\"8\" />\n");
				wOut.print("        <position>"+mark.core.text.Util.join(" ",rawLayout)+"</position>\n");
				wOut.print("        <barchart active = \"false\" />\n");
				wOut.print("      </node>\n");
				// shift the box for the next node
				rawLayout[0] += 10;
				rawLayout[1] += 10;
				rawLayout[2] += 10;
				rawLayout[3] += 10;
			}
			wOut.print("    </genie>\n");
			wOut.print("  </extensions>\n");
		}
		
		wOut.print("</smile>\n");
	}
} // eof enum PotWriterXdsl

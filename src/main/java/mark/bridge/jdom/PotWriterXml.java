/*
 * Serializes a network as XML in the layout PotReaderXml parses: a network root holding a
 * variables section (each variable with its value names as val children) and a potentials section
 * (type, optional name, var children and a parameters string). Before building the document it
 * verifies unique potential names and that every potential type is one supports accepts, then
 * orders the potentials with Pot.sortFully. The document is pretty-printed to the given writer
 * with JDOM's XMLOutputter.
 */
package mark.bridge.jdom;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.net.PotWriter;
import mark.reason.net.Util;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/** write {@link Pot} objects XML. */
public enum PotWriterXml implements PotWriter, CliObject {
	INSTANCE;
	@Override
	public boolean supports(Pot.Type pt) {
		switch (pt) {
			case NOISYMIN: return true;
			case NOISYOR: return true;
			case TABLE: return true;
			default: return false;
		}
	}
	@Override
	public void write(Converter<Var> cv, List<Pot> pots, PrintWriter writer) throws Exception {
		Util.VerifyUniqueNames(pots);
		Util.VerifyPotentialTypes(pots,this);
		{
			// Potentials are written in the order Pot.sortFully returns, not the caller's order.
			ArrayList<Pot> sp = Pot.sortFully(pots);
			pots = sp;
		}
		
		Document nw = new Document();
		{
			Element enw = new Element("network");
			nw.addContent(enw);
			
			Element evars = new Element("variables");
			enw.addContent(evars);
			Element epots = new Element("potentials");
			enw.addContent(epots);
			
			// Variables are taken from the converter rather than from the potentials, so every
			// source variable is declared even if no potential uses it.
			for (Var v : cv.sources()) {
				Element evar = new Element("variable");
				evars.addContent(evar);
				evar.setAttribute("name", v.name());
				for (String dn : v.domainNames()) {
					Element edom = new Element("val");
					evar.addContent(edom);
					edom.setText(dn);
				}
			}
			
			for (Pot p : pots) {
				Element enode = new Element("potential");
				epots.addContent(enode);
				enode.setAttribute("type", p.type().name());
				// A null name omits the attribute, which the reader treats the same as an empty
				// name.
				if (p.name() != null)
					enode.setAttribute("name",p.name());
				for (Var v : p.variables()) {
					Element ev = new Element("var");
					enode.addContent(ev);
					ev.setText(v.name());
				}
				Element eparameters = new Element("parameters");
				enode.addContent(eparameters);
				{
					StringBuilder sb = new StringBuilder();
					// Parameters are joined by single spaces, matching the reader's whitespace
					// split, so numModelingParms must equal the count the reader expects for the
					// type.
					for (int i=0; i<p.numModelingParms(); ++i) {
						if (i>0) sb.append(" ");
						sb.append(p.nthModelingParm(i));
					}
					eparameters.setText(sb.toString());
				}
			}
		}
		
		{
			XMLOutputter putter = new XMLOutputter();
			putter.setFormat(Format.getPrettyFormat());
			putter.output(nw,writer);
		}
	}
}

/*
 * Reads a gate description with the wrapped gate reader and turns the gates into Bayes-net
 * potentials through Convert.convertGatesToBn.
 */
package mark.reason.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.gate.GateReader;

/** Reads a Bayes Net as defined by gates into potentials */
public class PotReaderGate implements PotReader, CliObject
	{
	private GateReader fGater;
	
	/**
	 * Command-line factory that accepts no environment entries and exactly one argument, which
	 * must resolve to a gate reader.
	 */
	public static Object create (final Object [] environment, final Object [] arguments) throws Exception
		{
		CliUtil.CheckParameters (0, environment, 1, arguments);
		final GateReader gater = (GateReader) CliUtil.cli2(arguments[0]);
		return new PotReaderGate(gater);
		}
	
	public PotReaderGate (GateReader gater)
		{ fGater = gater; }
	
	@Override public ArrayList<Pot> read (Reader reader) throws Exception
		{
		final ArrayList<Pot> result = Convert.convertGatesToBn(fGater.read(reader), null, null);
		return result;
		}

	@Override public ArrayList<Pot> read (File filename) throws Exception
		{
		// The file reader is closed in finally whether the conversion succeeds or throws.
		final BufferedReader in = new BufferedReader(new FileReader(filename));
		try { return read (in); }
		finally { in.close(); }
		}
	}

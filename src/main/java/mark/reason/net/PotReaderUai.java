/*
 * Parses a network in UAI text format into table potentials. It splits the whole input on
 * whitespace, then reads the header, the variable cardinalities, the scopes and one table per
 * scope. It finally adds an indicator for each variable that no table mentions. The single enum
 * instance serves as the reader.
 */
package mark.reason.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.core.VarDiscrete;

/** Reads a network in UAI format into potentials */
public enum PotReaderUai implements PotReader, CliObject
	{
	INSTANCE;
	
	/**
	 * Any failed format check throws a bare Exception with no message.
	 */
	private void check (boolean state) throws Exception
		{ if (!state) throw new Exception(); }
	
	@Override public ArrayList<Pot> read (Reader reader) throws Exception
		{
		if (reader.getClass() != BufferedReader.class) reader = new BufferedReader(reader);
		
		final String all = mark.core.io.Util.stringFromReader(reader);
		final String[] tokens = all.split("\\s+");
		int nextToken = 0;
		
		final String markov = tokens[nextToken++];
		// BAYES and MARKOV networks are read the same way.
		check (markov.equals("BAYES") || markov.equals("MARKOV"));
		
		final VarDiscrete[] variables = new VarDiscrete[Integer.parseInt(tokens[nextToken++])];
		for (int i = 0; i < variables.length; i++)
			variables[i] = new VarDiscrete ("x" + mark.core.text.Util.padLeft(Integer.toString(i), 10, '0'), Integer.parseInt(tokens[nextToken++]));

		final Scope[] scopes = new Scope[Integer.parseInt(tokens[nextToken++])];
		for (int j = 0; j < scopes.length; j++)
			{
			final VarDiscrete[] jthVariables = new VarDiscrete[Integer.parseInt(tokens[nextToken++])];
			for (int i = 0; i < jthVariables.length; i++)
				jthVariables[i] = variables[Integer.parseInt(tokens[nextToken++])];
			scopes[j] = new Scope(jthVariables);
			}
		
		final ArrayList<Pot> potentials = new ArrayList<Pot>();
		for (int j = 0; j < scopes.length; j++)
			{
			// Each table's declared entry count must equal the product of its variables'
			// cardinalities.
			check (scopes[j].numPositions() == Integer.parseInt(tokens[nextToken++]));
			final double[] parms = new double[scopes[j].numPositions()];
			for (int i = 0; i < parms.length; i++)
				parms[i] = Double.parseDouble(tokens[nextToken++]);
			potentials.add (PotFactTable.INSTANCE.gen (null, parms, scopes[j]));
			}
		// Every token must be consumed, so trailing data fails the check.
		check (tokens.length == nextToken);
		
		// Variables that appear in no potential get an indicator potential, so every declared
		// variable is present in the result.
		final HashSet<Var> appearsIn = CoreUtil.variables(potentials);
		for (final VarDiscrete variable : variables)
			if (!appearsIn.contains(variable))
				potentials.add (PotFactTable.INSTANCE.genIndicator (Space.NORMAL.encodeOp(), null, variable));
		
		return potentials;
		}

	@Override public ArrayList<Pot> read (File filename) throws Exception
		{ try (final Reader reader = new FileReader(filename)) { return read (reader); } }
	}

/*
 * Stores the results of several MAP algorithms on one problem as parallel arrays of names, run
 * times and info, with index 0 holding the exact algorithm, next to a list of world/probability
 * pairs. writeSimple and readSimple move this to and from text, one line per algorithm holding its
 * name, a timeMs=value token and its Info short description.
 */
package mark.reason.query;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.core.io.Util;
import mark.core.shell.Info;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.inf.IeqMap;
import mark.reason.net.Pot;

/**
 * Holds results of running different algorithms on a map problem.
 */
public class MapAns {
	private EvProb[] fPwProbs;
	private String[] fAlgNames;
	private long[] fAlgTimes;
	private Info[] fInfo;

	/**
	 * Slot 0 takes the exact run and slot i+1 the run of maps[i], so timesMs and mapInfos need at
	 * least maps.length entries. Names are the algorithms' class names.
	 */
	public MapAns(List<EvProb> pwProb, IeqMap mapExact, IeqMap[] maps, long timeMapExactMs, long[] timesMs,
			Info mapExactInfo, Info[] mapInfos) {
		fPwProbs = pwProb.toArray(new EvProb[pwProb.size()]);
		fAlgNames = new String[maps.length + 1];
		fAlgTimes = new long[maps.length + 1];
		fInfo = new Info[maps.length + 1];

		fAlgNames[0] = mapExact.getClass().getName();
		fAlgTimes[0] = timeMapExactMs;
		fInfo[0] = mapExactInfo;

		for (int i = 0; i < maps.length; i++) {
			fAlgNames[i + 1] = maps[i].getClass().getName();
			fAlgTimes[i + 1] = timesMs[i];
			fInfo[i + 1] = mapInfos[i];
		}
	}

	/**
	 * The three arrays are cloned; info is kept as passed.
	 */
	public MapAns(EvProb[] pwProbs, String[] algNames, long[] algTimes, Info[] info) {
		fPwProbs = pwProbs.clone();
		fAlgNames = algNames.clone();
		fAlgTimes = algTimes.clone();
		fInfo = info;
	}

	public EvProb[] pwProbs() {
		return fPwProbs.clone();
	}

	public String[] algNames() {
		return fAlgNames.clone();
	}

	public long[] algTimes() {
		return fAlgTimes.clone();
	}

	/**
	 * Returns the stored array itself, while the other getters return clones.
	 */
	public Info[] info() {
		return fInfo;
	}

	public String writeSimple() throws Exception {
		StringBuilder sb = new StringBuilder();
		ArrayList<EvProb> pwProbs = new ArrayList<EvProb>();
		Collections.addAll(pwProbs, fPwProbs);
		sb.append(EvProb.writeSimpleList(pwProbs));
		sb.append(fAlgNames.length);
		sb.append(Util.NEWLINE);
		for (int i = 0; i < fAlgNames.length; i++) {
			// Java class names contain no whitespace, which keeps the name as the first token for
			// readSimple.
			sb.append(fAlgNames[i] + " timeMs=" + fAlgTimes[i]);
			sb.append(" ");
			sb.append(fInfo[i].shortDesc()).append(Util.NEWLINE);
		}
		return sb.toString();
	}

	public static MapAns readSimple(BufferedReader br, Converter<Var> varConverter, List<Pot> pots) throws Exception {
		EvProb[] pwProbs = EvProb.readSimpleList(br, varConverter, pots);
		int algNum = Integer.parseInt(br.readLine());
		String[] algNames = new String[algNum];
		long[] algTimes = new long[algNum];
		Info[] info = new Info[algNum];
		for (int i = 0; i < algNames.length; i++) {
			String line = br.readLine();
			String[] tmp = line.split("\\s+");
			algNames[i] = tmp[0];
			// The second token looks like "timeMs=42"; deleting everything up to the "=" leaves
			// "42".
			algTimes[i] = Long.parseLong(tmp[1].replaceFirst(".*=", ""));
			// Removes the first two tokens and the whitespace after them, so "Alg timeMs=42 rest"
			// passes "rest" to Info.undoShortDesc.
			info[i] = Info.undoShortDesc(line.replaceFirst("\\S+\\s+\\S+\\s+", ""));
		}
		return new MapAns(pwProbs, algNames, algTimes, info);
	}
}

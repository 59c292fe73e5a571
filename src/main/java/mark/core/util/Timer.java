package mark.core.util;

import java.io.PrintStream;

/**
 * Times program execution using System.nanoTime().
 *
 */
public class Timer
{

	// Constants:

	/** Conversion factors from nanoseconds. */
	private final long CONVERT_TO_WHOLE_MS = 1000000;
	/**
	 * Example: 2,500,000 ns is 2.5 ms, 0.0025 s, and 2 whole ms, since whole-ms division
	 * truncates.
	 */
	private final double CONVERT_TO_MS = 0.000001;
	private final double CONVERT_TO_SECONDS = 0.000000001;

	// Instance variables:

	private PrintStream fOut;

	/**
	 * Message numbers start at 1 and rise with every display call until reset.
	 */
	private int fMessageNumber;  // the next number to use for the "stopAndDisplay" methods
	private boolean fRunning; // if the timer is currently running
	private long fStartTime;  // the start time saved, updated every time the timer is started again
	private long fTotalTime;  // the total time accumulated over all runs of the timer


	/**
	 * The single clock source; subclasses can override it to supply other times. nanoTime values
	 * only mean something as differences.
	 */
	protected long currentTime () {
		return System.nanoTime ();
	}

	//=======================================================================
	// Constructor(s):
	//=======================================================================

	public Timer (PrintStream theOut)
	{
		fOut = theOut;

		// Starts stopped, with nothing accumulated and message number 1.
		reset ();
	}

	public Timer ()
	{
		fOut = System.err;

		reset ();
	}

	//=======================================================================
	// Instance methods:
	//=======================================================================

	/**
	 * Resets the timer.
	 */

	public void reset ()
	{
		fMessageNumber = 1;
		// Reset also stops a running timer without adding its time, so a following stop throws.
		fRunning = false;
		fStartTime = 0;
		fTotalTime = 0;
	}

	/**
	 * Resets the next self-given message number.
	 */

	public void resetMessageNumber ()
	{
		fMessageNumber = 1;
	}

	/**
	 * Starts the timer.
	 */

	public void start () throws Exception
	{
		// A second start throws rather than moving fStartTime, which would lose the time already
		// running.
		if (fRunning)
		{
			throw new Exception ("Timer already running!");
		}
		fRunning = true;
		fStartTime = currentTime ();
	}

	/**
	 * Stops (i.e. stops accumulating) the timer and returns that
	 * accumulating time in nanoseconds since the last start.
	 *
	 * @return	the time indicated by the timer in nanoseconds
	 */

	public long stopNs () throws Exception
	{
		// The clock is read before the running check so the check is not timed; when not running
		// the reading is discarded and nothing changes.
		long elapsed = currentTime () - fStartTime;

		if (!fRunning)
		{
			throw new Exception ("Timer not running!");
		}
		fRunning = false;
		// The total grows only on stop, so totals never include a run still in progress.
		fTotalTime += elapsed;
		return elapsed;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer and returns that
	 * accumulating time in miliseconds since the last start.
	 *
	 * @return	the time indicated by the timer in miliseconds
	 */

	public double stopMs () throws Exception
	{
		return stopNs () * CONVERT_TO_MS;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer and returns that
	 * accumulating time in seconds since the last start.
	 *
	 * @return	the time indicated by the timer in seconds
	 */

	public double stopSeconds () throws Exception
	{
		return stopNs () * CONVERT_TO_SECONDS;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer and returns that
	 * accumulating time in whole miliseconds since the last start.
	 *
	 * @return	the time indicated by the timer in miliseconds
	 */

	public long stopWholeMs () throws Exception
	{
		// Integer division truncates: 1,999,999 ns gives 1 ms.
		return stopNs () / CONVERT_TO_WHOLE_MS;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer, returns that
	 * accumulating time in nanoseconds since the last start,
	 * and starts accumulating again.
	 *
	 * @return	the time indicated by the timer in nanoseconds
	 */

	public long stopNsAndStartAgain () throws Exception
	{
		long elapsed = stopNs ();

		// The time between the clock reading in stopNs and the one in start belongs to neither
		// run, so it is missing from the total.
		start ();
		return elapsed;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer, returns that
	 * accumulating time in miliseconds since the last start,
	 * and starts accumulating again.
	 *
	 * @return	the time indicated by the timer in miliseconds
	 */

	public double stopMsAndStartAgain () throws Exception
	{
		// The run's nanoseconds are converted only after the restart, so the restart uses the raw
		// value.
		return stopNsAndStartAgain () * CONVERT_TO_MS;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer, returns that
	 * accumulating time in seconds since the last start,
	 * and starts accumulating again.
	 *
	 * @return	the time indicated by the timer in seconds
	 */

	public double stopSecondsAndStartAgain () throws Exception
	{
		return stopNsAndStartAgain () * CONVERT_TO_SECONDS;
	}

	/**
	 * Stops (i.e. stops accumulating) the timer, returns that
	 * accumulating time in whole miliseconds since the last start,
	 * and starts accumulating again.
	 *
	 * @return	the time indicated by the timer in miliseconds
	 */

	public long stopWholeMsAndStartAgain () throws Exception
	{
		return stopNsAndStartAgain () / CONVERT_TO_WHOLE_MS;
	}

	/**
	 * Reports the accumulated time in nanoseconds of all completed runs
	 * of the timer.
	 *
	 * @return	total accumulated time in nanoseconds
	 */

	public long totalTimeNs ()
	{
		return fTotalTime;
	}

	/**
	 * Reports the accumulated time in miliseconds of all completed runs
	 * of the timer.
	 *
	 * @return	total accumulated time in miliseconds
	 */

	public double totalTimeMs ()
	{
		// Completed runs only; a run in progress adds nothing until stopped.
		return fTotalTime * CONVERT_TO_MS;
	}

	/**
	 * Reports the accumulated time in seconds of all completed runs
	 * of the timer.
	 *
	 * @return	total accumulated time in seconds
	 */

	public double totalTimeSeconds ()
	{
		return fTotalTime * CONVERT_TO_SECONDS;
	}

	/**
	 * Reports the accumulated time in whole miliseconds of all completed runs
	 * of the timer.
	 *
	 * @return	total accumulated time in whole miliseconds
	 */

	public long totalTimeWholeMs ()
	{
		// Truncates like the stop methods: 2,999,999 ns total gives 2 whole ms.
		return fTotalTime / CONVERT_TO_WHOLE_MS;
	}

	/**
	 * Stops the timer, returns the current timer reading in nanoseconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in nanoseconds
	 */

	public long stopAndDisplayNs (String theMessage) throws Exception
	{
		// Prints, for example, "3. parse 0.25s"; a null message leaves two spaces after the
		// number. The printed time is always in seconds, whatever unit the caller gets back.
		long elapsed = stopNs ();

		// print time message:
		fOut.println ((fMessageNumber++) + ". "
				+ ((theMessage==null) ? ""
						: (theMessage))
				+ " " + (elapsed * CONVERT_TO_SECONDS)
				+ "s");
		return elapsed;
	}

	/**
	 * Stops the timer, returns the current timer reading in miliseconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in miliseconds
	 */

	public double stopAndDisplayMs (String theMessage) throws Exception
	{
		// Converts the returned nanoseconds; the printed line stays in seconds.
		return stopAndDisplayNs (theMessage) * CONVERT_TO_MS;
	}

	/**
	 * Stops the timer, returns the current timer reading in seconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in seconds
	 */

	public double stopAndDisplaySeconds (String theMessage) throws Exception
	{
		return stopAndDisplayNs (theMessage) * CONVERT_TO_SECONDS;
	}

	/**
	 * Stops the timer, returns the current timer reading in whole miliseconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in miliseconds
	 */

	public long stopAndDisplayWholeMs (String theMessage) throws Exception
	{
		// Truncating division, as in stopWholeMs.
		return stopAndDisplayNs (theMessage) / CONVERT_TO_WHOLE_MS;
	}

	/**
	 * Stops the timer, returns the current timer reading in nanoseconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 * The timer will also re-start itself.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in nanoseconds
	 */

	public long stopDisplayAndStartAgainNs (String theMessage) throws Exception
	{
		long elapsed = stopAndDisplayNs (theMessage);

		// Time spent printing falls between the two runs and is counted in neither.
		start ();
		return elapsed;
	}

	/**
	 * Stops the timer, returns the current timer reading in mili seconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 * The timer will also re-start itself.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in miliseconds
	 */

	public double stopDisplayAndStartAgainMs (String theMessage) throws Exception
	{
		return stopDisplayAndStartAgainNs (theMessage) * CONVERT_TO_MS;
	}

	/**
	 * Stops the timer, returns the current timer reading in seconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 * The timer will also re-start itself.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in seconds
	 */

	public double stopDisplayAndStartAgainSeconds (String theMessage) throws Exception
	{
		return stopDisplayAndStartAgainNs (theMessage) * CONVERT_TO_SECONDS;
	}

	/**
	 * Stops the timer, returns the current timer reading in whole miliseconds, and
	 * displays a message with the reading in seconds. If theMessage is null then
	 * no custom message is shown, else it's appended to the next generated
	 * message number. For output the stream given in the constructor is used.
	 * The timer will also re-start itself.
	 *
	 * @param	theMessage	the reason of timing to be displayed
	 * @return	the time indicated by the timer in miliseconds
	 */

	public long stopDisplayAndStartAgainWholeMs (String theMessage) throws Exception
	{
		return stopDisplayAndStartAgainNs (theMessage) / CONVERT_TO_WHOLE_MS;
	}

	//=======================================================================
}

/*
 * Copies a stream on its own thread, 1024 bytes at a time, to an output stream flushed after each
 * chunk; a null output just drains the input. Only the input is closed at end of stream, and any
 * exception is printed rather than thrown. routeOutputToPrintStreamAndWait runs two such threads
 * so a child process's standard output and error both reach one stream.
 */
package mark.core.io;

import java.io.InputStream;
import java.io.OutputStream;

public class Pipe extends Thread
{
    private InputStream fReader;
    private OutputStream fWriter;

    public Pipe(InputStream is, OutputStream os) 
    {
        fReader = is;
        fWriter = os;
    }

    public void run()
    {
        try {
            byte buffer[] = new byte[1024];
            try {
                for(;;) {
                    int n = fReader.read(buffer);
                    if(n==-1)
                        break;
                    if(fWriter!=null) {
                        fWriter.write(buffer, 0, n);
                        fWriter.flush();
                    }
                }
            } finally {
                fReader.close();
            }
        } 
        catch(Exception x) {
            System.out.println(x);
        }     
    }
    
    public static void main(String[] args) throws Exception
    {
        Process p = Runtime.getRuntime().exec(new String[]{"ls"});
        routeOutputToPrintStreamAndWait(p,System.out);
    }
    
    /**
     * Both streams are drained at once so the child cannot stall on a full pipe; chunks from the
     * two may interleave in osource, and joining both threads before waitFor means all output is
     * written when this returns.
     */
    static public void routeOutputToPrintStreamAndWait(Process p, OutputStream osource) throws Exception 
    {
        Pipe sio = new Pipe(p.getInputStream(), osource);
        Pipe sie = new Pipe(p.getErrorStream(), osource);
        sio.start();
        sie.start();

        sio.join();
        sie.join();
        p.waitFor();
    }
}

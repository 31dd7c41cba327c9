/*
 * Unchecked exception that carries a failed command's message or cause; ZapCommandParser throws it
 * when a reply's e2state parses to false.
 */
package ralreNia.dream.webinterface;

public class CommandException extends RuntimeException {

    private static final long serialVersionUID = -2759484580351593172L;
    
    public CommandException()
    {
    }

    public CommandException( String message, Throwable cause )
    {
        super(message, cause);
    }


    public CommandException( String message )
    {
        super(message);
    }

    public CommandException( Throwable cause )
    {
        super(cause);
    }
}

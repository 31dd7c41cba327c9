/*
 * Reads e2state and e2statetext from a command reply through BaseCommandParser, and throws
 * CommandException at document end when the state is present and not "true". An absent or empty
 * state passes silently.
 */
package ralreNia.dream.webinterface.parser;

import org.xml.sax.SAXException;

import ralreNia.dream.webinterface.CommandException;

public class ZapCommandParser extends BaseCommandParser {
   
   @Override
   protected String[] getKeysOfInterest()
   {
      return new String[] { "e2state", "e2statetext" };
   }

   @Override
   public void endDocument() throws SAXException
   {
      super.endDocument();
      String state = getKeyValues().get("e2state");
      if( state != null && !"".equalsIgnoreCase(state) )
      {
         // Boolean.valueOf is true only for "true" in any case, so any other non-empty text such
         // as "False" or "1" leads to the exception.
         boolean b = Boolean.valueOf(state);
         if( b == false )
         {
            throw new CommandException(String.format("Zapping fehlgeschlagen : %s", getKeyValues().get("e2statetext")));
         }
      }
   }

}

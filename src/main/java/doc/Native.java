package doc;

/**
 * The operating system's file launching and printing services.
 */
public interface Native
{
   /**
    * remove asks that the file be deleted after it is shown.
    */
   boolean displayFile(String displayString, boolean wait, boolean remove);

   boolean executeCommand(String execString, boolean wait);

   boolean launchDocument(String verb, String launchString, boolean wait);

   boolean showPrintSetupDialog();

   boolean submitPrintRequest(String submitString);
}

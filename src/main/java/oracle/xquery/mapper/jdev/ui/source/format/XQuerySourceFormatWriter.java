/*
 * Replaces the text between two offsets of an editor buffer with new contents. The edit is wrapped
 * in an XQuerySourceFormatCommand, and the IDE's shared CommandProcessor runs it, so the change
 * goes through the command processor rather than being written into the buffer directly.
 */
package oracle.xquery.mapper.jdev.ui.source.format;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.javatools.buffer.TextBuffer;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.jdev.ui.source.actions.XQuerySourceFormatCommand;

public class XQuerySourceFormatWriter
{
   public static void writeToTextBuffer(int commandId,
                                        Context context,
                                        int offsetStart, int offsetEnd,
                                        String newContents,
                                        TextBuffer buffer)
   {
      if (newContents.length() < 0)
      {
         return;
      }
      // The command receives the buffer, command id, replacement text and the
      // offsetStart..offsetEnd range to replace, in that order; the offsets are passed on
      // unchecked.
      XQuerySourceFormatCommand command =
         new XQuerySourceFormatCommand(buffer,
                                       commandId,
                                       newContents,
                                       offsetStart, offsetEnd);
      // The context has to be attached before invoke, because the processor runs the command as
      // soon as it is handed over.
      command.setContext(context);
      CommandProcessor commandProcessor = CommandProcessor.getInstance();
      try
      {
         // Any exception is caught and logged, so callers cannot tell whether the edit was
         // applied.
         commandProcessor.invoke(command);
      }
      catch (Exception e)
      {
         // command aware could throw exception (!)
         LogUtil.logStackTrace(XQuerySourceFormatWriter.class.getName(), e);
      }
   }
}

package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Color;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import oracle.xquery.mapper.core.mapper.network.INetworkEditorProvider;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;

/**
 * Interface for Graphical View.
 *
 */
public interface IMapperGraphicalView extends IMapperView, INetworkEditorProvider {

  /**
   * Initializes the view with the specified input, which can be <code>null</code> to clear the input.
   *
   * @param  newInput  The new input.
   */
  public void setInput(FcMapperModel newInput);
  
  /**
   * Returns the layered pane contained by this graphical view.
   * 
   * @return layered pane.
   */
  public JLayeredPane getLayeredPane();

  /**
   * Returns line canvas out of layerd pane.
   * 
   * @return line canvas.
   */
  public FcLineCanvas getLineCanvas();

  /**
   * Returns source type tree view.
   *
   * @return  Source tree view.
   */
  public FcMapperTreeView getSourceTreeView();

  /**
   * Returns target type tree view.
   *
   * @return  Target tree view.
   */
  public FcMapperTreeView getTargetTreeView();

  /**
   * Returns line view.
   *
   * @return  Line view.
   */
  public FcMapperLineView getMapperLineView();

  /**
   * Returns mappping mode.
   *
   * @return  Current mapping mode.
   */
  public MappingMode getMappingMode();

  /**
   * Sets mapping mode.
   *
   * @param  mappingMode  The new mapping mode.
   */
  public void setMappingMode(MappingMode mappingMode);

  /**
   * Returns whether Show Link Nodes is enabled.
   *
   * @return  Whether show link nodes is enabled.
   */
  public boolean isAutoShowLinkNodes();

  /**
   * Sets whether Show Link Nodes is enabled.
   *
   * @param  val  True or false.
   */
  public void setAutoShowLinkNodes(boolean val);

  /**
   * Registers mapper view component.
   *
   * @param  mapperViewComp  View component to register.
   */
  public void registerViewComponent(IMapperView mapperViewComp);

  /**
   * Returns view of the mapper view component.
   *
   * @param  comp  Mapper view component.
   * @return  View of the mapper view component.
   */
  public IMapperView getViewOfComponent(JComponent comp);

  /**
   * Returns Color associated to high light type.
   *
   * @param  highLightType  Line highlight type.
   * @return  Color associated to the highlight type.
   */
  public Color getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT highLightType);

  /**
   * Returns Hover Link.
   *
   * @return  HoverLink.
   */
  public FcMapperLink getHoverLink();

  /**
   * Sets the link returned by getHoverLink.
   */
  public void setHoverLink(FcMapperLink hoverLink);

  /**
   * Returns the link set through setSelectedLink.
   */
  public FcMapperLink getSelectedLink();

  /**
   * Sets the link returned by getSelectedLink. It is held separately from the hover link, so one
   * link can be hovered while another is selected.
   */
  public void setSelectedLink(FcMapperLink selectedLink);

  /**
   * Called once a drag and drop completes. It receives the dragged component, the transferable
   * carrying the dragged data, and the drop action that was performed.
   */
  public void dragDropDone(JComponent dragComponent, Transferable transferable, int dropAction);
  
  /**
   * Returns mapper selection manager.
   * @return Selection manager.
   */
  public FcMapperSelectionManager getSelectionManager();

  /**
   * Returns command processor.
   * @return Command processor.
   */
  public ICommandProcessor getCommandProcessor();
}

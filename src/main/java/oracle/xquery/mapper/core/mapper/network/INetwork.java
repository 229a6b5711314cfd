package oracle.xquery.mapper.core.mapper.network;

import java.util.Collection;
import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.model.IExpression;

/**
 * Interface that describes a mapper network. One network represents one xquery.
 * 
 * 
 */
public interface INetwork extends INetworkEditorProvider {

  public void dispose();

  /**
   * Returns expression got from AST used to create this network.
   * 
   * @return expression of the network
   */
  IExpression getExpression();

  /**
   * This flag affects whether it will be possible to link/edit a network. There are possible cases
   * when network can't be changed due to some internal errors (e.g. wrong network states
   * afterwards).
   * 
   * @return can edit a network flag
   */
  boolean isValid();

  XQueryASTWrapperNode getAstOriginRoot();

  /**
   * Returns pseudo root of network. The root node is bound with TOP_LEVEL_BE.
   * 
   * @return root
   */
  INwNode getRoot();

  List <ParameterNode> getParameters();
    
  /**
   * Returns all network's nodes.
   * 
   * @return all nodes
   */
  public Collection<? extends INwNode> getNodes();

  /**
   * Registered listeners receive NetworkEvent notifications through networkChanged.
   */
  void addListener(INetwork.Listener listener);

  void removeListener(INetwork.Listener listener);

  /**
   * Exception met while building the network, kept so it can be reported later.
   */
  Exception getNetworkBuildingProblem();

  /**
   * Provides the capability to traverse the network tree. <br>
   * Derived classes should override the process method.
   * 
   */
  public abstract static class SimpleTreeTraverser {
    /**
     * Depth of the node being processed, relative to the start node: 0 for the start node and 1
     * for its direct children.
     */
    protected int mNestingLevel = 0;

    /**
     * Processes a single node; called by processRecursively for each node of the tree.
     * 
     * @param network node to process
     */

    protected abstract void process(INwNode network);

    /**
     * Pre-order, depth-first traversal: each node is processed before its children. Recursion
     * depth equals tree depth.
     */
    public void processRecursively(INwNode nwNode) {
      if (nwNode == null) {
        return;
      }
      process(nwNode);

      // Raised only around the children loop, so process always sees the depth of the node it is
      // given.
      mNestingLevel++;

      for (INwNode node : nwNode.getChildren()) {
        processRecursively(node);
      }

      mNestingLevel--;
    }

  }

  /**
   * Provides the capability to traverse the network tree and stop on required node. <br>
   * 
   */
  abstract static class InterruptableTreeTraverser extends SimpleTreeTraverser {
    protected INwNode mStoppedOn = null;
    /**
     * Set before process runs, so stopTraversingOn() with no argument records the node being
     * processed.
     */
    protected INwNode mCurrNode = null;

    protected void stopTraversingOn() {
      mStoppedOn = mCurrNode;
    }

    protected void stopTraversingOn(INwNode node) {
      mStoppedOn = node;
    }

    /**
     * A stop needs a non-null node, so stopTraversingOn(null) does not stop. mStoppedOn is never
     * cleared here, so a reused traverser processes only its first node.
     */
    public boolean isStopped() {
      return mStoppedOn != null;
    }

    public INwNode getStoppedOn() {
      return mStoppedOn;
    }

    public void processRecursively(INwNode nwNode) {
      if (nwNode == null) {
        return;
      }

      mCurrNode = nwNode;
      process(nwNode);
      if (isStopped()) {
        return;
      }

      for (INwNode node : nwNode.getChildren()) {
        // Increments per child rather than once around the loop. The result is the same unless a
        // stop occurs.
        mNestingLevel++;
        processRecursively(node);
        if (isStopped()) {
          // Returns before the decrement, so after a stop mNestingLevel keeps the depth of the
          // node being processed. For a grandchild of the start node that is 2.
          return;
        }
        mNestingLevel--;
      }
    }
  }

  public static interface Listener {
    
    /**
     * Called to fire a network event.
     * 
     */
    void networkChanged(NetworkEvent event);
  }
}

/*
 * Tracks how often each port of a node is in use, against the per-port capacities in the node's
 * DefaultKeys entry. getOrCreate caches one instance per node through a data acceptor under
 * NODE_PORTS_INFO_KEY. acquire and release adjust the counts, and getFreePorts and getUsedPorts
 * split the entries by comparing counts with capacities.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.graph.DataAcceptor;
import y.graph.DataProvider;
import y.graph.Node;
import y.layout.DefaultKeys;
import y.layout.Port;

class NodePortsInfo {
   static final Object NODE_PORTS_INFO_KEY = "y.layout.router.polyline.NodePortsInfo.NODE_PORTS_INFO_DPKEY";
   // number of times each port is in use
   private final Map portCounts;
   private DefaultKeys portGraph;

   private NodePortsInfo(DefaultKeys portGraph) {
      this.portGraph = portGraph;
      this.portCounts = new HashMap();
   }

   /**
    * Returns null when the graph has no DefaultKeys provider or the node has no entry. Without an
    * acceptor under NODE_PORTS_INFO_KEY, a fresh instance is built on every call, so counts made
    * on it are not seen later.
    */
   public static NodePortsInfo getOrCreate(Node node) {
      DataAcceptor acceptor = (DataAcceptor)node.getGraph().getDataProvider(NODE_PORTS_INFO_KEY);
      NodePortsInfo info = acceptor != null ? (NodePortsInfo)acceptor.get(node) : null;
      if (info == null) {
         DataProvider provider = node.getGraph().getDataProvider(DefaultKeys.DPKEY);
         if (provider != null) {
            DefaultKeys ports = (DefaultKeys)provider.get(node);
            if (ports != null) {
               info = new NodePortsInfo(ports);
               if (acceptor != null) {
                  acceptor.set(node, info);
               }
            }
         }
      }

      return info;
   }

   public List getFreePorts() {
      int flag = PenaltyCalculator.interruptFlag;
      ArrayList result = new ArrayList();
      if (this.portGraph != null) {
         Iterator iterator = this.portGraph.entries();

         while(iterator.hasNext()) {
            DefaultKeys.Entry entry = (DefaultKeys.Entry)iterator.next();
            Port port = entry.getPort();
            Integer count = (Integer)this.portCounts.get(port);
            // A port never acquired is free. With capacity 2, a port stays free after one acquire
            // and moves to the used list after the second.
            if (count == null || entry.getCapacity() > count.intValue()) {
               result.add(port);
               if (flag != 0) {
                  return result;
               }
            }
         }
      }

      return result;
   }

   public List getUsedPorts() {
      int flag = PenaltyCalculator.interruptFlag;
      ArrayList result = new ArrayList();
      if (this.portGraph != null) {
         Iterator iterator = this.portGraph.entries();

         while(iterator.hasNext()) {
            DefaultKeys.Entry entry = (DefaultKeys.Entry)iterator.next();
            Port port = entry.getPort();
            Integer count = (Integer)this.portCounts.get(port);
            if (count != null && entry.getCapacity() <= count.intValue()) {
               result.add(port);
               if (flag != 0) {
                  return result;
               }
            }
         }
      }

      return result;
   }

   /**
    * Ports that were never acquired are left untouched.
    */
   public void release(Port port) {
      if (this.portCounts.containsKey(port)) {
         Integer count = (Integer)this.portCounts.get(port);
         this.portCounts.put(port, new Integer(count.intValue() - 1));
      }

   }

   /**
    * The first acquire of a port stores 1; each later one adds 1 to the stored count.
    */
   public void acquire(Port port) {
      if (this.portCounts.containsKey(port)) {
         Integer count = (Integer)this.portCounts.get(port);
         this.portCounts.put(port, new Integer(count.intValue() + 1));
         if (PenaltyCalculator.interruptFlag == 0) {
            return;
         }
      }

      this.portCounts.put(port, new Integer(1));
   }
}

package navigation;

import geom.Vector2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The village's navigation graph: numbered nodes on the ground (x, z) joined by undirected edges.
 */
public class Navigation {
    public static class Node {
        private final int id;
        private final Vector2 position;

        public Node(int id, Vector2 position) {
            this.id = id;
            this.position = position;
        }

        public int getId() {
            return id;
        }

        public Vector2 getPosition() {
            return position;
        }
    }

    public static class Edge {
        private final int fromId;
        private final int toId;

        public Edge(int fromId, int toId) {
            this.fromId = fromId;
            this.toId = toId;
        }

        public int getFromId() {
            return fromId;
        }

        public int getToId() {
            return toId;
        }
    }

    private final Map<Integer, Node> nodes = new LinkedHashMap<>();
    private final List<Edge> edges = new ArrayList<>();

    /** The id of the node nearest to the position, or -1 for an empty graph. */
    public static int findNodeIndex(Navigation navigation, Vector2 position) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (Node node : navigation.nodes.values()) {
            float d = node.position.sub(position).squareLength();
            if (d < bestDistance) {
                bestDistance = d;
                best = node.id;
            }
        }
        return best;
    }

    public void putNode(int id, Vector2 position) {
        nodes.put(id, new Node(id, position));
    }

    /** Joins two nodes; joining them again adds nothing. */
    public void connect(int a, int b) {
        for (Edge e : edges) {
            if ((e.fromId == a && e.toId == b) || (e.fromId == b && e.toId == a)) return;
        }
        edges.add(new Edge(a, b));
    }

    /** The node of the ids that lies nearest the position. */
    public int findClosestNode(Vector2 position, Set<Integer> ids) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int id : ids) {
            float d = getNode(id).position.sub(position).length();
            if (d < bestDistance) {
                bestDistance = d;
                best = id;
            }
        }
        return best;
    }

    /** A navigation over the given nodes of this one, with the edges between them. */
    public Navigation createNavigation(List<Integer> ids) {
        Navigation navigation = new Navigation();
        for (int id : ids) navigation.putNode(id, getNode(id).position);
        for (Edge e : edges) {
            if (ids.contains(e.fromId) && ids.contains(e.toId)) navigation.connect(e.fromId, e.toId);
        }
        return navigation;
    }

    public Node getNode(int id) {
        Node node = nodes.get(id);
        if (node == null) throw new IllegalArgumentException("No navigation node " + id);
        return node;
    }

    public boolean hasNodes(Collection<Integer> ids) {
        return nodes.keySet().containsAll(ids);
    }

    public Map<Integer, Node> getNodes() {
        return nodes;
    }

    public int getEdgeCount() {
        return edges.size();
    }

    public Edge getEdge(int i) {
        return i >= 0 && i < edges.size() ? edges.get(i) : null;
    }
}

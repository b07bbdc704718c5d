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
    /**
     * A node keeps the position it was given.
     */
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

    /**
     * Insertion order is kept, which getStartNodeIndex and getEndNodeIndex rely on. Putting an
     * existing id replaces its node but keeps its place.
     */
    private final Map<Integer, Node> nodes = new LinkedHashMap<>();
    /**
     * Edges have no direction, and connect keeps at most one edge per pair.
     */
    private final List<Edge> edges = new ArrayList<>();

    /** The id of the node nearest to the position, or -1 for an empty graph. */
    public static int findNodeIndex(Navigation navigation, Vector2 position) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (Node node : navigation.nodes.values()) {
            // Squared distance orders nodes the same as distance, without the root.
            float d = node.position.sub(position).squareLength();
            // The strict < keeps the earliest of equally near nodes.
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
        // Checks every edge, so each connect costs one pass over the edges.
        for (Edge e : edges) {
            if ((e.fromId == a && e.toId == b) || (e.fromId == b && e.toId == a)) return;
        }
        edges.add(new Edge(a, b));
    }

    /** The node of the ids that lies nearest the position. */
    public int findClosestNode(Vector2 position, Set<Integer> ids) {
        // Gives -1 for an empty id set; an id not in the graph throws from getNode.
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
        // Nodes go in the list's order, so with distinct ids the route starts and ends at the
        // list's first and last.
        for (int id : ids) navigation.putNode(id, getNode(id).position);
        for (Edge e : edges) {
            // An edge carries over only when both of its ends are in the list.
            if (ids.contains(e.fromId) && ids.contains(e.toId)) navigation.connect(e.fromId, e.toId);
        }
        return navigation;
    }

    /** The point of the graph's edges (or, with none, of its nodes) nearest the position. */
    public Vector2 project(Vector2 position) {
        // Starting from the nearest node covers a graph with no edges. An empty graph throws, as
        // -1 is no node.
        Vector2 best = getNode(findNodeIndex(this, position)).position;
        for (Edge e : edges) {
            Vector2 a = getNode(e.fromId).position, ab = getNode(e.toId).position.sub(a);
            Vector2 ap = position.sub(a);
            float len2 = ab.squareLength();
            // t is the position projected onto the edge, clamped to the segment; a zero-length
            // edge gives its first end. With a (0,0), b (4,0) and position (1,3), t is 0.25 and
            // the point is (1,0).
            float t = len2 == 0f ? 0f : Math.max(0f, Math.min(1f, (ap.values[0] * ab.values[0] + ap.values[1] * ab.values[1]) / len2));
            Vector2 p = a.add(ab.scale(t));
            if (p.sub(position).squareLength() < best.sub(position).squareLength()) best = p;
        }
        return best;
    }

    /** The nodes of a shortest way (fewest edges) from one node to the other, both included; empty if none. */
    public List<Integer> findPath(int from, int to) {
        // previous also marks visited nodes. The start maps to itself, so the walk back ends
        // there.
        Map<Integer, Integer> previous = new LinkedHashMap<>();
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        previous.put(from, from);
        queue.add(from);
        // Breadth-first search that stops once the target is reached, so the path has the fewest
        // edges. When from equals to, the path is just that node.
        while (!queue.isEmpty() && !previous.containsKey(to)) {
            int id = queue.poll();
            for (Edge e : edges) {
                // -1 marks an edge that does not touch the node, so a node with id -1 is never
                // reached.
                int next = e.fromId == id ? e.toId : e.toId == id ? e.fromId : -1;
                if (next != -1 && !previous.containsKey(next)) {
                    previous.put(next, id);
                    queue.add(next);
                }
            }
        }
        List<Integer> path = new ArrayList<>();
        if (!previous.containsKey(to)) return path;
        // Walks back from the target, adding each node at the front.
        for (int id = to; id != from; id = previous.get(id)) path.add(0, id);
        path.add(0, from);
        return path;
    }

    public Node getNode(int id) {
        Node node = nodes.get(id);
        if (node == null) throw new IllegalArgumentException("No navigation node " + id);
        return node;
    }

    /** The first node of a route made by {@link #createNavigation}: its nodes keep their order. */
    public int getStartNodeIndex() {
        // Throws NoSuchElementException on an empty graph.
        return nodes.keySet().iterator().next();
    }

    /** The last node of a route made by {@link #createNavigation}. */
    public int getEndNodeIndex() {
        // Gives -1 for an empty graph.
        int last = -1;
        for (int id : nodes.keySet()) last = id;
        return last;
    }

    public boolean hasNodes(Collection<Integer> ids) {
        return nodes.keySet().containsAll(ids);
    }

    public Map<Integer, Node> getNodes() {
        // The live map is returned, so changes made through it change the graph.
        return nodes;
    }

    public int getEdgeCount() {
        return edges.size();
    }

    public Edge getEdge(int i) {
        // Gives null for an index out of range.
        return i >= 0 && i < edges.size() ? edges.get(i) : null;
    }
}

/*
 * Unit tests for the mass_spring sketch that drive it without a window by writing its mouse and
 * key fields and then calling its input handlers directly. The press and drag helpers turn node
 * positions into these calls, so a drag is a right-button press over one node followed by a
 * release over another. The @Before method rebuilds the sketch and three radius-10 nodes before
 * each test, so no state carries between tests. Only the first test starts a real window and runs
 * live frames.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;

public class mass_springTest {
    mass_spring s;
    mass_spring.Node a, b, c;

    @Before
    public void sketch() {
        s = new mass_spring();
        s.width = 640;
        s.height = 480;
        a = node(100, 100, 10);
        b = node(200, 200, 10);
        c = node(300, 100, 10);
    }

    /**
     * Builds the node through the sketch instance, because Node is an inner class, and registers
     * it in the sketch's node list.
     */
    mass_spring.Node node(float x, float y, float radius) {
        mass_spring.Node n = s.new Node(x, y);
        n.radius = radius;
        s.nodes.add(n);
        return n;
    }

    /**
     * The coordinates are stored before mousePressed is called, so the handler sees this click's
     * position.
     */
    void press(int button, int x, int y) {
        s.mouseButton = button;
        s.mouseX = x;
        s.mouseY = y;
        s.mousePressed();
    }

    void drag(mass_spring.Node from, mass_spring.Node to) {
        // Positions are cast to int, so a node at 100.7 is pressed at 100.
        press(PApplet.RIGHT, (int) from.x, (int) from.y);
        s.mouseX = (int) to.x;
        s.mouseY = (int) to.y;
        s.mouseReleased();
    }

    @Test
    public void startOpensWhiteWindowAndKeepsDrawing() throws Exception {
        mass_spring live = new mass_spring();
        PApplet.runSketch(new String[] { "mass_spring" }, live);
        // Waits up to 20 seconds for five frames, then checks after another 300 ms that the frame
        // count is still rising.
        long deadline = System.currentTimeMillis() + 20000;
        while (live.frameCount < 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        int frames = live.frameCount;
        assertTrue(frames >= 5);
        assertEquals(640, live.width);
        assertEquals(480, live.height);
        // 0xFFFFFFFF is opaque white in ARGB, taken at the center pixel.
        assertEquals(0xFFFFFFFF, live.get(320, 240));
        Thread.sleep(300);
        assertTrue(live.frameCount > frames);
    }

    @Test
    public void leftClickOnEmptySpaceAddsNodeAtClick() {
        s.nodes.clear();
        press(PApplet.LEFT, 50, 60);
        assertEquals(1, s.nodes.size());
        mass_spring.Node n = s.nodes.get(0);
        assertEquals(50, n.x, 0);
        assertEquals(60, n.y, 0);
        assertTrue(n.radius >= 4 && n.radius <= 16);
    }

    @Test
    public void leftClickOnNodeRemovesItAndItsSprings() {
        drag(a, b);
        drag(a, c);
        drag(b, c);
        // The point (103, 98) lies inside a, so a is removed along with its springs to b and c,
        // leaving only the b to c spring.
        press(PApplet.LEFT, 103, 98);
        assertEquals(2, s.nodes.size());
        assertFalse(s.nodes.contains(a));
        assertEquals(1, s.springs.size());
        assertFalse(s.springs.get(0).n1 == a || s.springs.get(0).n2 == a);
    }

    @Test
    public void rightDragFromNodeToNodeAddsSpring() {
        drag(a, b);
        assertEquals(1, s.springs.size());
        assertSame(a, s.springs.get(0).n1);
        assertSame(b, s.springs.get(0).n2);
        assertFalse(s.spring_create_dragging);
    }

    @Test
    public void rightDragAddsNoSpringToSelfEmptySpaceOrLinkedPair() {
        // Covers, in order, a drag onto the same node, a release on empty space, and then a repeat
        // of the same pair and the reversed pair.
        drag(a, a);
        press(PApplet.RIGHT, 100, 100);
        s.mouseX = 500;
        s.mouseY = 400;
        s.mouseReleased();
        assertFalse(s.spring_create_dragging);
        assertEquals(0, s.springs.size());
        drag(a, b);
        drag(a, b);
        drag(b, a);
        assertEquals(1, s.springs.size());
    }

    @Test
    public void upperOrLowerCaseRClearsNodesAndSprings() {
        for (char key : new char[] { 'R', 'r' }) {
            drag(a, b);
            s.key = key;
            s.keyPressed();
            assertTrue(s.nodes.isEmpty());
            assertTrue(s.springs.isEmpty());
            // Puts a and b back so that the next key's drag has nodes to link.
            s.nodes.add(a);
            s.nodes.add(b);
        }
    }

    @Test
    public void frameMovesBouncesSlowsPullsAndSeparatesNodes() {
        a.velocity_x = 1;
        a.velocity_y = 0.5f;
        b.x = 635;
        b.velocity_x = 2;
        b.velocity_y = 0;
        c.velocity_x = 0.5f;
        c.velocity_y = 0;
        mass_spring.Node d = node(305, 100, 10);
        d.velocity_x = -0.5f;
        d.velocity_y = 0;
        mass_spring.Node e = node(400, 400, 5);
        mass_spring.Node f = node(430, 440, 5);
        e.velocity_x = e.velocity_y = f.velocity_x = f.velocity_y = 0;
        mass_spring.Spring spring = s.new Spring(e, f);
        spring.position = 65;
        s.springs.add(spring);
        // A fresh 640 by 480 Java2D renderer lets draw() run with no window open.
        s.g = new PGraphicsJava2D();
        s.g.setParent(s);
        s.g.setSize(640, 480);
        s.g.beginDraw();
        s.draw();
        s.g.endDraw();
        // With a velocity of 1, a moves by 1, and its velocity is then scaled to 0.96 (a factor of
        // 0.96 per frame).
        assertEquals(101, a.x, 1e-4);
        assertEquals(100.5f, a.y, 1e-4);
        assertEquals(0.96f, a.velocity_x, 1e-6);
        // b would reach 637, but it is held at 640 minus its radius of 10, giving 630, and its
        // velocity is reversed to -2 times 0.96.
        assertEquals(630, b.x, 0);
        assertEquals(-1.92f, b.velocity_x, 1e-6);
        assertEquals(20, PApplet.dist(c.x, c.y, d.x, d.y), 1e-3);
        // e and f start 50 apart along the unit vector (0.6, 0.8). The 4.6 they close is shared
        // evenly, so each moves 2.3 and e gains 1.38 and 1.84.
        assertEquals(45.4f, PApplet.dist(e.x, e.y, f.x, f.y), 1e-3);
        assertEquals(401.38f, e.x, 1e-3);
        assertEquals(401.84f, e.y, 1e-3);
        assertEquals(428.62f, f.x, 1e-3);
        assertEquals(438.16f, f.y, 1e-3);
        assertEquals(0xFFFFFFFF, s.g.get(10, 470));
    }

    @Test
    public void diamondHitAreaIncludesItsEdge() {
        // Offsets of 6 and 4 add to 10, which equals the radius, so this point hits. Offsets of 6
        // and 5 add to 11 and miss.
        assertSame(a, s.node_find(106, 104));
        assertNull(s.node_find(106, 105));
    }

    @Test
    public void touchingNodesDoNotCollide() {
        // The centers are 12 apart, which is exactly the sum of the radii, 5 and 7.
        assertFalse(s.node_collision_state_get(node(10, 300, 5), node(22, 300, 7)));
    }

    @Test
    public void collisionSwapsEqualMassVelocitiesAndEndsOverlap() {
        mass_spring.Node d = node(300, 300, 10);
        mass_spring.Node e = node(310, 300, 10);
        d.velocity_x = 3;
        d.velocity_y = 0;
        e.velocity_x = -1;
        e.velocity_y = 0;
        s.node_collision_collide(d, e);
        assertEquals(-1, d.velocity_x, 1e-5);
        assertEquals(3, e.velocity_x, 1e-5);
        assertEquals(20, e.x - d.x, 1e-4);
        d.x = 300;
        e.x = 310;
        // Here e moves faster than d, so the two are drawing apart, and the overlap must still end
        // at 20.
        d.velocity_x = 1;
        e.velocity_x = 2;
        s.node_collision_collide(d, e);
        assertEquals(20, e.x - d.x, 1e-4);
    }

    @Test
    public void nodesBounceOffEveryEdge() {
        a.x = 2;
        a.y = 478;
        a.velocity_x = -1;
        a.velocity_y = 1;
        b.x = 2;
        b.y = 2;
        b.velocity_x = 0;
        b.velocity_y = -1;
        // a would reach (1, 479) and is held at (10, 470). Each velocity component is reversed and
        // scaled by 0.96.
        a.update();
        b.update();
        assertEquals(10, a.x, 0);
        assertEquals(470, a.y, 0);
        assertEquals(0.96f, a.velocity_x, 1e-6);
        assertEquals(-0.96f, a.velocity_y, 1e-6);
        assertEquals(10, b.y, 0);
        assertEquals(0.96f, b.velocity_y, 1e-6);
    }
}

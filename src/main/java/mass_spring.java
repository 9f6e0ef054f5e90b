/*
 * A Processing sketch where left clicks place circular nodes, and a left click on a node removes
 * it along with every spring attached to it. A right-drag from one node to another links them with
 * a spring. Each frame, draw moves and paints every node, then every spring, then resolves
 * overlaps between node pairs as elastic collisions. Nodes and springs live in two lists shared by
 * the input handlers and the draw loop. Springs hold node references, so a node can only be
 * removed together with its springs, and pressing R empties both lists.
 */
import java.util.ArrayList;

import processing.core.PApplet;

public class mass_spring extends PApplet {
    ArrayList<Node> nodes = new ArrayList<Node>();
    ArrayList<Spring> springs = new ArrayList<Spring>();
    /**
     * Right-drag state: set in mousePressed when the press lands on a node, read and cleared in
     * mouseReleased.
     */
    boolean spring_create_dragging = false;
    Node spring_create_n1 = null;
    public void setup() {
    
    }
    public void draw() {
        background(255);
        // Each node is drawn before it moves, so the frame shows its position from the previous
        // step.
        for(int i = 0; i < nodes.size(); i++) {
            nodes.get(i).display();
            nodes.get(i).update();
        }
        for(int i = 0; i < springs.size(); i++) {
            springs.get(i).display();
            springs.get(i).update();
        }
        // Starting j at i + 1 tests each unordered pair once and never pairs a node with itself.
        for(int i = 0; i < nodes.size()-1; i++) {
            for(int j = i + 1; j < nodes.size(); j++) {
                if(node_collision_state_get(nodes.get(i), nodes.get(j))) {
                    node_collision_collide(nodes.get(i), nodes.get(j));
                }
            }
        }
    }
    public void mousePressed() {
        if(mouseButton == LEFT) {
            Node hovering_over = node_find(mouseX, mouseY);
            if(hovering_over != null) {
                for(int i = 0; i < springs.size(); i++) {
                    Node spring_n1 = springs.get(i).n1;
                    Node spring_n2 = springs.get(i).n2;
                    if(spring_n1 == hovering_over || spring_n2 == hovering_over) {
                        // Stepping i back keeps the index on the spring that shifted into this
                        // slot; without it, a second spring on the same node right after would be
                        // skipped.
                        springs.remove(i);
                        i--;
                    }
                }
                nodes.remove(hovering_over);
                // Returning here makes a click on a node remove it instead of also adding a new
                // node at the same spot.
                return;
            }
            nodes.add(new Node(mouseX, mouseY));
        }
        else if(mouseButton == RIGHT) {
            Node n1 = node_find(mouseX, mouseY);
            if(n1 != null) {
                spring_create_dragging = true;
                spring_create_n1 = n1;
            }
        }
    }
    public void mouseReleased() {
        if(mouseButton == RIGHT && spring_create_dragging) {
            Node n2 = node_find(mouseX, mouseY);
            // A release over the starting node is ignored, so a node is never linked to itself.
            if(n2 != null && n2 != spring_create_n1) {
                boolean already_exists = false;
                // Both orientations are checked because the Spring constructor may swap the order
                // of its two nodes.
                for(int i = 0; i < springs.size(); i++) {
                    Node existing_n1 = springs.get(i).n1;
                    Node existing_n2 = springs.get(i).n2;
                    if(existing_n1 == spring_create_n1 && existing_n2 == n2) {
                        already_exists = true;
                    }
                    if(existing_n2 == spring_create_n1 && existing_n1 == n2) {
                        already_exists = true;
                    }
                }
                if(!already_exists) {
                    springs.add(new Spring(spring_create_n1, n2));
                }
            }
            // The drag ends even when the release misses every node.
            spring_create_dragging = false;
        }
    }
    public void keyPressed() {
        if(key == 'R' || key == 'r') {
            springs.clear();
            nodes.clear();
        }
    }
    /**
     * Returns the first node in list order whose diamond-shaped hit area contains the point, or
     * null. With r = 10, an offset of (6, 4) hits (sum 10), while (6, 5) misses (sum 11).
     */
    public Node node_find(float x, float y) {
        for(int i = 0; i < nodes.size(); i++) {
            float node_x = nodes.get(i).x;
            float node_y = nodes.get(i).y;
            float r = nodes.get(i).radius;
            // Manhattan-distance hit test against the node's radius
            float dx = abs(x - node_x);
            float dy = abs(y - node_y);
            // Cheap rejection before the sum test.
            if(dx > r || dy > r) {
                continue;
            }
            if(dx + dy <= r) {
                return nodes.get(i);
            }
        }
        return null;
    }
    public boolean node_collision_state_get(Node n1, Node n2) {
        float dx = n2.x - n1.x;
        float dy = n2.y - n1.y;
        float dist = sqrt(dx*dx + dy*dy);
        // The comparison is strict, so circles of radius 5 and 7 whose centres are exactly 12
        // apart do not count as colliding.
        if(dist < n1.radius + n2.radius) {
            return true;
        }
        return false;
    }
    public void node_collision_collide(Node n1, Node n2) {
        // Rotate into the collision axis, resolve a 1D elastic collision, then rotate back
        float dx = n2.x - n1.x;
        float dy = n2.y - n1.y;
        // Rotating by this angle puts n2 on the positive x axis relative to n1, so the collision
        // becomes one-dimensional along x.
        float angle = atan2(dy, dx);
        float sin = sin(angle);
        float cos = cos(angle);
        float x1 = 0;
        float y1 = 0;
        float x2 = dx * cos + dy * sin;
        float y2 = dy * cos - dx * sin;
        float velocity_x1 = n1.velocity_x * cos + n1.velocity_y * sin;
        float velocity_y1 = n1.velocity_y * cos - n1.velocity_x * sin;
        float velocity_x2 = n2.velocity_x * cos + n2.velocity_y * sin;
        float velocity_y2 = n2.velocity_y * cos - n2.velocity_x * sin;
        // One-dimensional elastic exchange. With the constructor's equal masses of 4 the
        // velocities swap: v1 = 3 and v2 = -1 give (0*3 + 8*(-1))/8 = -1 and (0*(-1) + 8*3)/8 = 3.
        float velocity_x1final = ((n1.mass - n2.mass) * velocity_x1 + 2 * n2.mass * velocity_x2) / (n1.mass + n2.mass);
        float velocity_x2final = ((n2.mass - n1.mass) * velocity_x2 + 2 * n1.mass * velocity_x1) / (n1.mass + n2.mass);
        velocity_x1 = velocity_x1final;
        velocity_x2 = velocity_x2final;
        // The overlap is shared between the nodes in proportion to each one's share of their
        // combined speed along the axis.
        float absV = abs(velocity_x1) + abs(velocity_x2);
        float overlap = (n1.radius + n2.radius) - abs(x1 - x2);
        x1 = x1 - abs(velocity_x1) / absV * overlap;
        x2 = x2 + abs(velocity_x2) / absV * overlap;
        float x1final = ((x1 * cos) - (y1 * sin));
        float y1final = ((y1 * cos) + (x1 * sin));
        float x2final = ((x2 * cos) - (y2 * sin));
        float y2final = ((y2 * cos) + (x2 * sin));
        // n2 is placed from n1's old position before n1 is moved; reversing the order would offset
        // n2 by n1's correction as well.
        n2.x = n1.x + x2final;
        n2.y = n1.y + y2final;
        n1.x = n1.x + x1final;
        n1.y = n1.y + y1final;
        // The inverse rotation brings both velocities back to screen axes.
        n1.velocity_x = velocity_x1 * cos - velocity_y1 * sin;
        n1.velocity_y = velocity_y1 * cos + velocity_x1 * sin;
        n2.velocity_x = velocity_x2 * cos - velocity_y2 * sin;
        n2.velocity_y = velocity_y2 * cos + velocity_x2 * sin;
    }
    class Node {
        float x, y, radius;
        float velocity_x, velocity_y;
        float mass, friction;
        Node(float init_x, float init_y) {
            x = init_x;
            y = init_y;
            radius = random(4, 16);
            velocity_x = random(-0.07f, 0.07f);
            velocity_y = random(-0.07f, 0.07f);
            mass = 4;
            friction = 0.04f;
        }
        public void display() {
            fill(255);
            ellipse(x, y, radius * 2, radius * 2);
        }
        public void update() {
            x += velocity_x;
            y += velocity_y;
            // Each edge clamps the centre so that the circle stays inside the window, and reverses
            // the velocity component normal to that edge.
            if(x > width - radius) {
                x = width - radius;
                velocity_x = -velocity_x;
            }
            if(y > height - radius) {
                y = height - radius;
                velocity_y = -velocity_y;
            }
            if(x < radius) {
                x = radius;
                velocity_x = -velocity_x;
            }
            if(y < radius)  {
                y = radius;
                velocity_y = -velocity_y;
            }
            // Lerping toward 0 by 0.04 scales the velocity by 0.96 each frame, so 0.07 becomes
            // 0.0672.
            velocity_x = lerp(velocity_x, 0, friction);
            velocity_y = lerp(velocity_y, 0, friction);
        }
    }
    class Spring {
        final float spring_constant = 2;
        final float damping = 0.92f;
        final float rest_position = 15;
        final float mass = 20;
        Node n1, n2;
        float position, velocity, acceleration, force;
        Spring(Node first, Node second) {
            // first stays n1 only when it is both above and left of second; otherwise the two are
            // swapped.
            if(first.y < second.y && first.x < second.x) {
                n1 = first;
                n2 = second;
            }
            else {
                n1 = second;
                n2 = first;
            }
            position = rest_position;
            velocity = 0;
            acceleration = 0;
            force = 0;
        }
        public void display() {
            fill(0);
            line(n1.x, n1.y, n2.x, n2.y);
        }
        public void update() {
            // Restoring force proportional to the displacement from rest_position (15).
            force = -spring_constant * (position - rest_position);
            //F = ma;
            acceleration = force / mass;
            // The damping factor 0.92 scales the velocity after the acceleration has been added.
            velocity = damping * (velocity + acceleration);
            position = dist(n1.x, n1.y, n2.x, n2.y);
            if(position >= 0) {
                position += velocity;
            }
            else {
                position -= velocity;
            }
            // Both nodes move by the same amount along the spring line, in opposite directions, so
            // that their distance becomes position.
            float shift_x = (n2.x - n1.x) * (position / dist(n1.x, n1.y, n2.x, n2.y) - 1) / 2;
            float shift_y = (n2.y - n1.y) * (position / dist(n1.x, n1.y, n2.x, n2.y) - 1) / 2;
            n1.x -= shift_x;
            n1.y -= shift_y;
            n2.x += shift_x;
            n2.y += shift_y;
            
            // Velocities smaller than 0.05 in magnitude snap to zero.
            if(abs(velocity) < 0.05f) {
                velocity = 0;
            }
        }
    }
    public void settings() {
    	size(640, 480);
    }
    /**
     * Launches the sketch by class name, appending any command-line arguments.
     */
    static public void main(String[] passedArgs) {
        String[] appletArgs = new String[] { "mass_spring" };
        if (passedArgs != null) {
          PApplet.main(concat(appletArgs, passedArgs));
        } else {
          PApplet.main(appletArgs);
        }
    }
}

// Stand-in for the game launcher: starts the Host (server, local player, client), runs 20 ticks a second,
// reads chat commands from standard input and, where a display is present, shows each frame in an AWT window
// and forwards the mouse and keys (as GLFW codes and modifiers) to the current screen; F1 with no screen open
// toggles the hidden HUD, as in the game.
package host;

import net.minecraft.class_310;
import net.minecraft.class_437;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Launcher {
    private static final ConcurrentLinkedQueue<Runnable> INPUT = new ConcurrentLinkedQueue<>();
    private static volatile boolean running = true;
    private static volatile BufferedImage shown;
    private static int mouseX;
    private static int mouseY;
    private static int pressedButton = -1;

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        String name = "Player";
        int level = 4;
        List<String> others = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--name" -> name = args[++i];
                case "--level" -> level = Integer.parseInt(args[++i]);
                case "--join" -> others.add(args[++i]);
                case "--datagen" -> {
                    int packs = Host.runDatagen(Path.of(args[++i]));
                    System.out.println("Data generation done: " + packs + " pack(s)");
                    return;
                }
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]
                        + " (use --world DIR, --name NAME, --level N, --join NAME, --datagen DIR)");
            }
        }
        Host host = new Host(world);
        host.join(name, level, true);
        for (String other : others) {
            host.join(other, 0, false);
        }
        System.out.println("World " + world.toAbsolutePath() + ", joined as " + name + " (level " + level
                + "). Type /commands; end of input stops.");
        Canvas canvas = GraphicsEnvironment.isHeadless() ? null : openWindow();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String chat = line.strip();
                    if (!chat.isEmpty()) {
                        INPUT.add(() -> host.chat(chat));
                    }
                }
            } catch (Exception ignored) {
            }
            // Let the last commands' packets settle before stopping.
            INPUT.add(() -> new Thread(() -> {
                sleep(2000);
                running = false;
            }).start());
        });
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long start = System.nanoTime();
            for (Runnable input; (input = INPUT.poll()) != null; ) {
                input.run();
            }
            host.tick();
            // One frame is rendered per tick, so the window updates about 20 times a second at
            // most, while the game draws frames independently of its tick rate.
            shown = host.render(mouseX, mouseY);
            if (canvas != null) {
                canvas.repaint();
            }
            sleep(50 - (System.nanoTime() - start) / 1_000_000);
        }
        System.exit(0);
    }

    private static Canvas openWindow() {
        class_310 client = class_310.method_1551();
        int scale = client.method_22683().guiScale();
        Frame window = new Frame("Advanced Text Display");
        Canvas canvas = new Canvas() {
            @Override
            public void update(Graphics g) {
                paint(g);
            }

            @Override
            public void paint(Graphics g) {
                if (shown != null) {
                    g.drawImage(shown, 0, 0, null);
                }
            }
        };
        // The window keeps this fixed size and cannot be resized, unlike the game window.
        canvas.setSize(client.method_22683().method_4486() * scale, client.method_22683().method_4502() * scale);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int button = glfwButton(e);
                pressedButton = button;
                onScreen(e, screen -> screen.method_25402(x(e), y(e), button));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int button = glfwButton(e);
                onScreen(e, screen -> screen.method_25406(x(e), y(e), button));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                double dx = x(e) - mouseX;
                double dy = y(e) - mouseY;
                onScreen(e, screen -> screen.method_25403(x(e), y(e), pressedButton, dx, dy));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                onScreen(e, screen -> { });
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Horizontal scroll is always passed as 0, while GLFW also reports sideways
                // scrolling.
                onScreen(e, screen -> screen.method_25401(x(e), y(e), 0, -e.getPreciseWheelRotation()));
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addMouseWheelListener(mouse);
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = glfwKey(e);
                int mods = glfwModifiers(e);
                INPUT.add(() -> {
                    class_310 mc = class_310.method_1551();
                    mc.modifiers = mods;
                    if (mc.field_1755 != null && key != -1) {
                        // The AWT key code is passed where GLFW would give its own
                        // platform-specific scancode.
                        mc.field_1755.method_25404(key, e.getKeyCode(), mods);
                    } else if (mc.field_1755 == null && e.getKeyCode() == KeyEvent.VK_F1) {
                        mc.field_1690.field_1842 = !mc.field_1690.field_1842;
                    }
                });
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int mods = glfwModifiers(e);
                // Releases only update the modifiers, while the game also passes key releases on
                // to the open screen.
                INPUT.add(() -> class_310.method_1551().modifiers = mods);
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                int mods = glfwModifiers(e);
                if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127 && (mods & 2) == 0) {
                    INPUT.add(() -> {
                        class_437 screen = class_310.method_1551().field_1755;
                        if (screen != null) {
                            screen.method_25400(c, mods);
                        }
                    });
                }
            }
        });
        canvas.setFocusTraversalKeysEnabled(false);
        window.add(canvas);
        window.pack();
        window.setResizable(false);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                running = false;
            }
        });
        window.setVisible(true);
        canvas.requestFocus();
        return canvas;
    }

    /** Queues a mouse event for the tick thread, with the modifiers and position it had. */
    private static void onScreen(MouseEvent e, java.util.function.Consumer<class_437> action) {
        int mods = glfwModifiers(e);
        int x = (int) x(e);
        int y = (int) y(e);
        INPUT.add(() -> {
            class_310 client = class_310.method_1551();
            client.modifiers = mods;
            if (client.field_1755 != null) {
                action.accept(client.field_1755);
            }
            mouseX = x;
            mouseY = y;
        });
    }

    private static double x(MouseEvent e) {
        return e.getX() / (double) class_310.method_1551().method_22683().guiScale();
    }

    private static double y(MouseEvent e) {
        return e.getY() / (double) class_310.method_1551().method_22683().guiScale();
    }

    private static int glfwButton(MouseEvent e) {
        return switch (e.getButton()) {
            case MouseEvent.BUTTON3 -> 1;
            case MouseEvent.BUTTON2 -> 2;
            default -> 0;
        };
    }

    private static int glfwModifiers(InputEvent e) {
        // Super and the lock-key modifier bits that GLFW can report are never set here.
        return (e.isShiftDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isAltDown() ? 4 : 0);
    }

    /** AWT key code to GLFW key code; letters, digits and space are the same in both. */
    private static int glfwKey(KeyEvent e) {
        int code = e.getKeyCode();
        return switch (code) {
            case KeyEvent.VK_ESCAPE -> 256;
            case KeyEvent.VK_ENTER -> 257;
            case KeyEvent.VK_TAB -> 258;
            case KeyEvent.VK_BACK_SPACE -> 259;
            case KeyEvent.VK_DELETE -> 261;
            case KeyEvent.VK_RIGHT -> 262;
            case KeyEvent.VK_LEFT -> 263;
            case KeyEvent.VK_DOWN -> 264;
            case KeyEvent.VK_UP -> 265;
            case KeyEvent.VK_HOME -> 268;
            case KeyEvent.VK_END -> 269;
            case KeyEvent.VK_BACK_QUOTE, KeyEvent.VK_DEAD_GRAVE -> 96;
            // Keys outside this table, such as the function keys, Insert and Page Up, give -1,
            // whereas GLFW has a code for each, so an open screen never receives them.
            default -> (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) || (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z)
                    || code == KeyEvent.VK_SPACE ? code : -1;
        };
    }

    private static void sleep(long millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

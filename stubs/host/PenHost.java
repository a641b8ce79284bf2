/*
 * Stand-in for the pen OS: the host driver. It starts the penlet on a storage folder, passes it
 * the pen, menu, system and desktop events typed on standard input, one a line, and prints the
 * pen's display after each. See the README for the commands.
 */
package host;

import com.belravan.afp.PageAddress;
import com.belravan.afp.PageInstance;
import com.belravan.afp.PropertyCollection;
import com.belravan.event.MenuEvent;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.event.StrokeListener;
import com.belravan.event.SystemEvent;
import com.belravan.event.TextListener;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Stroke;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.Command;
import com.belravan.penlet.DataSender;
import com.belravan.penlet.PenletContext;
import com.belravan.penlet.Region;
import com.belravan.storage.LSSync;
import com.belravan.storage.PenletStorage;
import com.belravan.storage.StrokeStorage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Drives the penlet from typed lines instead of a pen. The constructor maps areas 2 to 18 of the
 * controls page and starts the app. main reads standard input, skips blank and "#" lines, passes
 * each line to run and prints the display after it, reporting a runtime failure as an error line
 * rather than stopping. Pen input is synthesized: pen builds one stroke with points 20 ms apart
 * and stores it, then signals a new document or page and region exit and entry when these change.
 * It then gives penDown, penUp, a tap if asked, and strokeCreated, all after the whole stroke
 * exists.
 */
public class PenHost {
    /** The sheet of printed paper controls: area id n lies at x = 100 n .. 100 n + 90, y = 0 .. 50. */
    public static final String CONTROLS = "ffff.0.0";

    private final PaperReplay penlet = new PaperReplay();
    private final PenletContext context;
    private final File desktop;
    private final PrintStream out;
    private PageInstance page;
    private Region region;

    public PenHost(File folder, PrintStream out) {
        this.out = out;
        context = new PenletContext(new PenletStorage(folder));
        desktop = new File(folder.getAbsoluteFile().getParentFile(), folder.getName() + ".desktop");
        PageInstance controls = PageAddress.getPageInstance(PageAddress.toPageAddress(CONTROLS));
        for (int id = 2; id <= 18; id++)
            context.getRegionCollection(controls).addRegion(new Region(id), new Rectangle(100 * id, 0, 90, 50));
        penlet.setContext(context);
        penlet.initApp();
    }

    public PaperReplay getPenlet() { return penlet; }

    public PenletContext getContext() { return context; }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: PenHost <storage folder>");
            System.exit(2);
        }
        PenHost host = new PenHost(new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        host.show();
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().length() == 0 || line.startsWith("#"))
                continue;
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            host.show();
        }
    }

    public void show() {
        out.println("display: " + context.getDisplay().toString().replace("\n", "\n         "));
    }

    /** Carries out one typed line. */
    public void run(String line) throws IOException {
        StringTokenizer t = new StringTokenizer(line);
        String cmd = t.nextToken();
        if (cmd.equals("activate")) {
            int reason = Integer.parseInt(t.nextToken());
            penlet.activateApp(reason, t.hasMoreTokens() ? new Object[] {t.nextToken()} : new Object[0]);
        } else if (cmd.equals("deactivate")) {
            penlet.deactivateApp(Integer.parseInt(t.nextToken()));
        } else if (cmd.equals("destroy")) {
            penlet.destroyApp();
        } else if (cmd.equals("write") || cmd.equals("tap")) {
            String pa = t.nextToken();
            Vector points = new Vector();
            while (t.hasMoreTokens())
                points.addElement(t.nextToken());
            pen(PageAddress.toPageAddress(pa), points, cmd.equals("tap"));
        } else if (cmd.equals("control")) {
            int id = Integer.parseInt(t.nextToken());
            int dx = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 45;
            Vector points = new Vector();
            points.addElement((100 * id + dx) + ",25");
            pen(PageAddress.toPageAddress(CONTROLS), points, true);
        } else if (cmd.equals("menu")) {
            String[] names = {"up", "down", "back", "select"};
            int id = 0;
            String name = t.nextToken();
            while (id < names.length && !names[id].equals(name))
                id++;
            out.println("handled: " + penlet.handleMenuEvent(new MenuEvent(id + 1)));
        } else if (cmd.equals("text")) {
            Object[] ls = context.textListeners.toArray();
            for (int i = 0; i < ls.length; i++)
                ((TextListener) ls[i]).textEntered(t.nextToken(""));
        } else if (cmd.equals("system")) {
            penlet.handleSystemEvent(new SystemEvent(Integer.parseInt(t.nextToken())));
        } else if (cmd.equals("request")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(t.nextToken());
            penlet.onRequest(bytes.toByteArray());
        } else if (cmd.equals("command")) {
            out.println("answer: " + penlet.executeCommand(command(t.nextToken(), t), null));
        } else if (cmd.equals("getdata")) {
            long since = Long.parseLong(t.nextToken());
            penlet.getAppData(since, command("getAppData", t), new DataSender() {
                public void sendDataFile(String target, String source) {
                    File to = new File(desktop, target);
                    to.getParentFile().mkdirs();
                    try {
                        Files.copy(context.getInternalPenletStorage().toFile(source).toPath(), to.toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                        out.println("sent: " + target);
                    } catch (IOException e) {
                        out.println("send failed: " + target + " " + e);
                    }
                }
            });
            LSSync.done();
        } else if (cmd.equals("password")) {
            PropertyCollection.getInstance(context, "password.xml").setProperty(0L, t.nextToken(""));
        } else if (cmd.equals("modified")) {
            out.println("modified: " + penlet.getDataLastModifiedTime());
        } else if (cmd.equals("put")) {
            out.println("answer: " + penlet.putAppData(new Command("putAppData"), null));
        } else if (cmd.equals("wait")) {
            try {
                Thread.sleep(Long.parseLong(t.nextToken()));
            } catch (InterruptedException e) {
            }
        } else {
            out.println("unknown command: " + cmd);
        }
    }

    private static Command command(String op, StringTokenizer t) {
        Command c = new Command(op);
        while (t.hasMoreTokens()) {
            String p = t.nextToken();
            int eq = p.indexOf('=');
            c.setParam(p.substring(0, eq), p.substring(eq + 1));
        }
        return c;
    }

    /** A stroke through the points ("x,y"), or a tap at the first one, on the page at that address. */
    private void pen(long pa, Vector points, boolean tap) {
        if (pa == -1L)
            throw new IllegalArgumentException("not a page address");
        PageInstance p = PageAddress.getPageInstance(pa);
        if (!p.equals(page)) {
            boolean newDocument = page == null || !page.getDocument().getGUID().equals(p.getDocument().getGUID());
            page = p;
            context.setCurrentPage(p);
            Object[] ls = context.paperListeners.toArray();
            for (int i = 0; i < ls.length; i++) {
                if (newDocument)
                    ((PaperListener) ls[i]).onNewDocument(p.getDocument(), 0);
                ((PaperListener) ls[i]).onNewPage(p);
            }
        }
        int n = points.size();
        int[] xs = new int[n], ys = new int[n], times = new int[n];
        for (int i = 0; i < n; i++) {
            String s = (String) points.elementAt(i);
            xs[i] = Integer.parseInt(s.substring(0, s.indexOf(',')));
            ys[i] = Integer.parseInt(s.substring(s.indexOf(',') + 1));
            times[i] = 20 * i;
        }
        long time = System.currentTimeMillis();
        Stroke stroke = new Stroke(time, xs, ys, times);
        StrokeStorage.store(p, stroke);
        Region r = context.getRegionCollection(p).getRegion(xs[0], ys[0]);
        if (region != null && region.getAreaId() != r.getAreaId()) {
            Object[] ls = context.regionListeners.toArray();
            for (int i = 0; i < ls.length; i++)
                ((RegionEnterExitListener) ls[i]).regionExit(time, region, p);
        }
        if (region == null || region.getAreaId() != r.getAreaId()) {
            Object[] ls = context.regionListeners.toArray();
            for (int i = 0; i < ls.length; i++)
                ((RegionEnterExitListener) ls[i]).regionEnter(time, r, p);
        }
        region = r;
        Object[] tips = context.penTipListeners.toArray();
        for (int i = 0; i < tips.length; i++)
            ((PenTipListener) tips[i]).penDown(time, r, p);
        for (int i = 0; i < tips.length; i++)
            ((PenTipListener) tips[i]).penUp(stroke.getEndTime(time), r, p);
        if (tap)
            for (int i = 0; i < tips.length; i++)
                ((PenTipListener) tips[i]).singleTap(time, xs[0], ys[0]);
        Object[] ls = context.strokeListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((StrokeListener) ls[i]).strokeCreated(time, r, p);
    }
}

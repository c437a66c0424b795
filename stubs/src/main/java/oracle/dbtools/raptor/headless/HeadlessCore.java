/*
 * Stand-in for the host's command-line launcher: its main class. It reads the command processors that the
 * META-INF/extension.xml manifests on the class path register, as <command-processor name="WORD" class="..."/>,
 * and hands all the arguments to the processor whose command word is the first one (in any case). It prints the
 * processors' usage when there is no such word, runs the task that the processor returns, prints the messages,
 * and exits with 1 when the arguments are refused or the task fails, 0 otherwise.
 */
package oracle.dbtools.raptor.headless;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeadlessCore {
    public static void main(String[] args) {
        System.exit(new HeadlessCore().run(args));
    }

    /** Runs the command of the arguments; the exit code. */
    public int run(String... args) {
        Map<String, HeadlessCommandProcessor> processors = processors();
        HeadlessCommandProcessor processor = args.length == 0 ? null : processors.get(args[0].toUpperCase(Locale.ROOT));
        if (processor == null) {
            if (args.length > 0) {
                printErrorMessage(new String[] { "Unknown command: " + args[0] });
            }
            for (HeadlessCommandProcessor p : processors.values()) {
                printMessage(new String[] { p.getUsageString() });
            }
            return args.length == 0 ? 0 : 1;
        }
        try {
            HeadlessTask<?> task = processor.parseCommandArguments(this, args);
            if (task != null) {
                task.doWork();
                printMessage(new String[] { task.getName() + ": done" });
            }
            return 0;
        } catch (Exception e) {
            printErrorMessage(new String[] { e.getMessage() != null ? e.getMessage() : e.toString() });
            return 1;
        }
    }

    public void printMessage(String[] lines) {
        for (String line : lines) {
            System.out.println(line);
        }
    }

    public void printErrorMessage(String[] lines) {
        for (String line : lines) {
            System.err.println(line);
        }
    }

    private static Map<String, HeadlessCommandProcessor> processors() {
        Map<String, HeadlessCommandProcessor> processors = new LinkedHashMap<>();
        try {
            Enumeration<URL> manifests = HeadlessCore.class.getClassLoader().getResources("META-INF/extension.xml");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                                                          .getElementsByTagName("command-processor");
                    for (int i = 0; i < list.getLength(); i++) {
                        Element e = (Element) list.item(i);
                        processors.put(e.getAttribute("name").toUpperCase(Locale.ROOT),
                                       (HeadlessCommandProcessor) Class.forName(e.getAttribute("class"))
                                                                       .getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the command processors of the manifests", e);
        }
        return processors;
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.Test;

/**
 * Issue 13: start the game, answer the sound question, pass the splash and the title, reach the
 * main menu. The game is started twice, each time in its own JVM, sharing a file record store
 * (MicroEmulator keeps it under user.home), so the launch counter of record 0 can be compared.
 * The second start runs with ms-multiLang=1 and first picks the language from multi.dat.
 */
public class StartupTest {

    @Test
    public void twoStartsReachTheMainMenuAndCountTheLaunches() throws Exception {
        // Both children get this folder as user.home, so the file record store outlives the first
        // JVM and the second start sees its launch counter. The finally block below removes the
        // folder.
        File home = Files.createTempDirectory("startup-rms").toFile();
        File jad = new File(home, "multi.jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("ms-multiLang: 1\n");
        }
        try {
            // Only the second start gets the jad. Its ms-multiLang: 1 brings up the language list
            // first.
            String first = launch(home, "yes");
            String second = launch(home, "no", "--propertiesjad", jad.getPath());
            String menu = "menu=Main menu[Play, Help, Sound, About, Exit]";
            // The counter is 1, then 2, because both starts share one store. With sound on the
            // track is 0; with sound off the expected track is -1.
            assertEquals("languages=null counter=1 sound=true track=0 " + menu, first);
            assertEquals("languages=[English] counter=2 sound=false track=-1 " + menu, second);
        } finally {
            try (Stream<Path> all = Files.walk(home.toPath())) {
                // Files.walk yields a folder before its contents, so reverse order deletes
                // children first. A folder that is not empty would not be deleted.
                all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Runs Start in a child JVM and returns its RESULT line. */
    private static String launch(File home, String... args) throws Exception {
        // Six fixed slots (java, headless, user.home, -cp, class path, class), then the child's
        // own args.
        String[] cmd = new String[6 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Djava.awt.headless=true";
        cmd[2] = "-Duser.home=" + home.getPath();
        cmd[3] = "-cp";
        cmd[4] = System.getProperty("java.class.path");
        cmd[5] = Start.class.getName();
        System.arraycopy(args, 0, cmd, 6, args.length);
        // stderr is merged into the log. All output is read to EOF before waitFor, so a full pipe
        // cannot stall the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String result = null;
        StringBuilder log = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null;) {
                log.append(line).append('\n');
                if (line.startsWith("RESULT ")) {
                    // Drops the 7 characters of "RESULT ". The last such line wins.
                    result = line.substring(7);
                }
            }
        }
        p.waitFor();
        assertTrue("no result from the child:\n" + log, result != null);
        return result;
    }

    /** The child: args[0] answers the sound question, the rest go to MicroEmulator. */
    public static final class Start {
        public static void main(String[] args) {
            // args[0] (the sound answer) gives up its slot, and "--rms file" takes two, hence
            // length + 1. For example, {no, --propertiesjad, p} becomes {--rms, file,
            // --propertiesjad, p}. args must hold at least the answer.
            String[] emu = new String[args.length + 1];
            emu[0] = "--rms";
            emu[1] = "file";
            System.arraycopy(args, 1, emu, 2, args.length - 1);
            try {
                GameDriver.startWith(emu);
                run(args[0].equals("yes"));
            } finally {
                // Ends the child even while emulator threads run. Any failure reaches the parent
                // only as a missing RESULT line.
                System.exit(0);
            }
        }

        private static void run(boolean soundOn) {
            GameDriver.waitFor("the first menu", () -> GameDriver.state() == 10 && !Utils.busy);
            String languages = null;
            if (menu().title == null) {
                // the language list of multi.dat: take its first language
                languages = java.util.Arrays.toString(menu().items);
                GameDriver.press(GameDriver.FIRE);
            }
            GameDriver.waitFor("the sound question", () -> "Enable sound?".equals(menu().title) && !Utils.busy);
            if (soundOn) {
                GameDriver.press(GameDriver.UP); // it starts on No
            }
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitFor("the splash", () -> GameDriver.state() == 5);
            GameDriver.waitFor("the title", () -> GameDriver.state() == 2 && !ready());
            // With sound off this does not wait for a track, and whatever playing holds is
            // reported.
            GameDriver.waitFor("the title music", () -> !Utils.soundEnabled || (Integer) GameDriver.get(BaseCanvas.class, "playing") == 0);
            int track = (Integer) GameDriver.get(BaseCanvas.class, "playing");
            GameDriver.press('5');
            GameDriver.waitFor("the main menu", () -> GameDriver.state() == 10 && !ready());
            Ball m = menu();
            System.out.println("RESULT languages=" + languages + " counter=" + GameDriver.get(Utils.class, "launchCount")
                    + " sound=" + Utils.soundEnabled + " track=" + track + " menu=" + m.title + java.util.Arrays.toString(m.items));
        }

        private static Ball menu() {
            return (Ball) GameDriver.get(Utils.class, "currentMenu");
        }

        private static boolean ready() {
            return (Boolean) GameDriver.get(Utils.instance, "fading");
        }
    }
}

// Stand-in for the root shell library: tells whether a root command exists and asks it for root.
package com.root.shell;

import com.rootaccess.shell.Shell;
import com.rootaccess.shell.command.ShellCommandCallback;
import com.rootaccess.tools.RootCommands;
import java.io.File;
import java.io.IOException;

/** Root checks run against the real machine, with a configurable root command. */
public final class RootShell {

    /** Kept for callers that read or switch it; the stand-in itself does not consult it. */
    public static boolean enabled = true;

    private RootShell() {
    }

    /**
     * The root command, from system property {@code rootshell.su} (default "su"). It may carry
     * arguments ("su -p"); the first word is the program.
     */
    public static String rootCommand() {
        return System.getProperty("rootshell.su", "su");
    }

    /** Whether the program of the root command exists: an absolute path, or a name on PATH. */
    public static boolean hasRoot() {
        String[] words = rootCommand().trim().split(" +");
        String program = words[0];
        if (program.isEmpty()) {
            return false;
        }
        if (program.contains("/")) {
            return new File(program).canExecute();
        }
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, program).canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs {@code id -u} through the root command; true if it printed 0. */
    public static boolean requestRoot() {
        final boolean[] isRoot = new boolean[1];
        ShellCommandCallback callback = new ShellCommandCallback("id -u") {
            @Override
            public void onOutput(int id, String line) {
                super.onOutput(id, line);
                if (line.trim().equals("0")) {
                    isRoot[0] = true;
                }
            }
        };
        try {
            Shell shell = RootCommands.getShell(true);
            shell.add(callback);
            while (!callback.isFinished()) {
                Thread.sleep(20);
            }
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        // The callback's volatile finished flag makes the write in onOutput visible here.
        return isRoot[0];
    }
}

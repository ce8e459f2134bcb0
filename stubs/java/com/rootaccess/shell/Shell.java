// Stand-in for the root shell library's shell: runs each command as a real process on this machine.
package com.rootaccess.shell;

import com.root.shell.RootShell;
import com.rootaccess.shell.command.ShellCommandCallback;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs commands with {@code sh -c}, or with the root command's {@code -c} when root. */
public class Shell {

    private final boolean root;

    public Shell(boolean root) {
        this.root = root;
    }

    /**
     * Runs the callback's commands one after another on a background thread, handing each
     * output line to {@code onOutput(index, line)}, then marks the callback finished.
     */
    public ShellCommandCallback add(final ShellCommandCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < callback.commands.length; i++) {
                        if (!runOne(i, callback.commands[i], callback)) {
                            break;
                        }
                    }
                } finally {
                    callback.setFinished();
                }
            }
        }, "Shell");
        thread.setDaemon(true);
        thread.start();
        return callback;
    }

    /** Runs one command; false if it could not be started. */
    private boolean runOne(int id, String command, ShellCommandCallback callback) {
        List<String> argv = new ArrayList<>();
        if (root) {
            argv.addAll(Arrays.asList(RootShell.rootCommand().trim().split(" +")));
        } else {
            argv.add("sh");
        }
        argv.add("-c");
        argv.add(command);
        ProcessBuilder builder = new ProcessBuilder(argv).redirectErrorStream(true);
        String dumpsysFile = System.getProperty("dumpsys.file");
        if (dumpsysFile != null) {
            builder.environment().put("DUMPSYS_FILE", dumpsysFile);
        }
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            process.getOutputStream().close();
            String line;
            while ((line = reader.readLine()) != null) {
                callback.onOutput(id, line);
            }
            process.waitFor();
        } catch (IOException e) {
            process.destroy();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}

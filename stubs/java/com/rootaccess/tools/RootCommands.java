// Stand-in for the root shell library's tools: shells and mount modes of this machine.
package com.rootaccess.tools;

import com.rootaccess.shell.Shell;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Entry points of the shell library. */
public final class RootCommands {

    private RootCommands() {
    }

    /** A shell that runs commands as root (through the root command) or as this user. */
    public static Shell getShell(boolean root) throws IOException {
        return new Shell(root);
    }

    /**
     * "rw" or "ro", from the options in /proc/mounts of the entry mounted on mountPoint (the
     * last such entry wins).
     */
    public static String getMountMode(String mountPoint) throws IOException {
        String mode = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                if (fields.length >= 4 && fields[1].equals(mountPoint)) {
                    mode = "ro";
                    for (String option : fields[3].split(",")) {
                        if (option.equals("rw")) {
                            mode = "rw";
                        }
                    }
                }
            }
        }
        if (mode == null) {
            throw new IOException("mount point not found: " + mountPoint);
        }
        return mode;
    }
}
